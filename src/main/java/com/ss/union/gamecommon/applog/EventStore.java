/*
 * Keeps a queue of JSON events as one array string under "events" in the given SharedPreferences.
 * add appends at the end and clear drops from the front. Each works by reading the whole array
 * through getEvents, changing it and writing it back, and synchronized stops these steps from
 * interleaving on one instance.
 */
package com.ss.union.gamecommon.applog;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events kept until the batch sender uploads them.
 */
public class EventStore {
    private final SharedPreferences prefs;

    public EventStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized JSONArray getEvents() {
        try {
            // Stored text that does not parse reads as an empty queue.
            return new JSONArray(prefs.getString("events", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Drops the first count events, the ones that were sent. */
    public synchronized void clear(int count) {
        JSONArray events = getEvents();
        JSONArray left = new JSONArray();
        // For example, 5 events with count 3 keep the last 2, and a count at or past the length
        // leaves the queue empty.
        for (int i = count; i < events.length(); i++) {
            left.put(events.opt(i));
        }
        prefs.edit().putString("events", left.toString()).apply();
    }

    public synchronized void add(JSONObject event) {
        JSONArray events = getEvents();
        events.put(event);
        prefs.edit().putString("events", events.toString()).apply();
    }
}
