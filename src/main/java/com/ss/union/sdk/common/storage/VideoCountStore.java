/*
 * Keeps play counts in a private preferences file, keyed by the video id written as a string,
 * through one lazily created instance.
 */
package com.ss.union.sdk.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often each server video has been played, by video id.
 */
public class VideoCountStore {
    private static VideoCountStore instance;
    private final SharedPreferences prefs;

    private VideoCountStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("lg_video_count", Context.MODE_PRIVATE);
    }

    public static synchronized VideoCountStore getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCountStore(context);
        }
        return instance;
    }

    public void saveCount(int videoId, int count) {
        // Replaces the stored count. apply writes to disk in the background, but a read made
        // afterwards in the same process already sees the new value.
        prefs.edit().putInt(String.valueOf(videoId), count).apply();
    }
}
