/*
 * Holds a map of device model, OS version and screen size. init() fills it only after enable(), so
 * enable() must come first; until then getInfo() yields an empty map.
 */
package com.ss.union.vapp;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The device facts the floating ball's pages may carry, collected only when the game allowed
 * data collection.
 */
public class VDeviceInfoManager {
    private static volatile boolean enabled;
    private static final Map<String, String> INFO = new HashMap<>();

    public static void enable() {
        enabled = true;
    }

    public static synchronized void init(Context context) {
        if (!enabled) {
            return;
        }
        // Calling init again overwrites the same four keys.
        INFO.put("device_model", Build.MODEL);
        INFO.put("os_version", Build.VERSION.RELEASE);
        INFO.put("screen_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        INFO.put("screen_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    static synchronized Map<String, String> getInfo() {
        return new HashMap<>(INFO);
    }
}
