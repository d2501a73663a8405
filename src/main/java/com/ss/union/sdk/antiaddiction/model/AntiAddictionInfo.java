/*
 * Persists the last play-time state as JSON. toJson writes five fields under snake_case keys, and
 * fromJson reads the same keys back, so a round trip keeps did, remainingTime and the three flags.
 */
package com.ss.union.sdk.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last play-time state kept on the device; remainingTime is in minutes, -1 when unknown.
 */
public class AntiAddictionInfo {
    public String did;
    public int remainingTime = -1;
    public boolean isAdult;
    public boolean unverifiedLimit;
    public boolean antiEnabled;

    public boolean isAntiEnabled() {
        return antiEnabled;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so a null did is left out and reads
            // back as an empty string instead of null.
            json.put("did", did);
            json.put("remaining_time", remainingTime);
            json.put("is_adult", isAdult);
            json.put("unverified_limit", unverifiedLimit);
            json.put("anti_enabled", antiEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AntiAddictionInfo fromJson(JSONObject json) {
        AntiAddictionInfo info = new AntiAddictionInfo();
        // A null json gives the defaults: remainingTime -1 and all flags false.
        if (json != null) {
            info.did = json.optString("did");
            // A missing or non-numeric remaining_time falls back to -1.
            info.remainingTime = json.optInt("remaining_time", -1);
            info.isAdult = json.optBoolean("is_adult");
            info.unverifiedLimit = json.optBoolean("unverified_limit");
            info.antiEnabled = json.optBoolean("anti_enabled");
        }
        return info;
    }
}
