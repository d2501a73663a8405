/*
 * Wraps one named SharedPreferences file, "lg_sdk_sp" for getDefault, with int reads, int writes
 * and clear.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.sdk.base.AppContext;

/**
 * A named SharedPreferences store with the calls the SDK uses.
 */
public class SpUtil {
    private final SharedPreferences prefs;

    private SpUtil(String name) {
        prefs = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtil getDefault() {
        return getInstance("lg_sdk_sp");
    }

    public static SpUtil getInstance(String name) {
        // Each call builds a new wrapper, but Android returns the same preferences object for a
        // given name, so wrappers share their data.
        return new SpUtil(name);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes in the background.
        prefs.edit().putInt(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
