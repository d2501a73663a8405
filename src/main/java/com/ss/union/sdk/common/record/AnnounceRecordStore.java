package com.ss.union.sdk.common.record;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each announcement was last shown, by id.
 */
public class AnnounceRecordStore {
    private static AnnounceRecordStore instance;
    private final SharedPreferences prefs;

    private AnnounceRecordStore(Context context) {
        // The application context, so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("lg_announce_record", Context.MODE_PRIVATE);
    }

    public static synchronized AnnounceRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new AnnounceRecordStore(context);
        }
        return instance;
    }

    /** The time it was last shown, or 0 when it never was. */
    public long getShowTime(String id) {
        // The id is the preference key.
        return prefs.getLong(id, 0);
    }

    public void saveShowTime(String id, long time) {
        // Written to disk in the background; getShowTime sees the new time at once.
        prefs.edit().putLong(id, time).apply();
    }
}
