/*
 * Stand-in for the device-id/analytics SDK's entry point: on init it makes a device id and an
 * install id once, keeps them in SharedPreferences, and tells the registered observers.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    private static final List<b_2> OBSERVERS = new CopyOnWriteArrayList<>();
    private static volatile String deviceId = "";
    private static volatile String installId = "";
    private static volatile HashMap<String, Object> header = new HashMap<>();
    private static volatile Activity resumed;

    /** Init: the ids are made once per app install and kept. */
    public static void a(Context context, f config) {
        SharedPreferences prefs = context.getSharedPreferences("applog_stub_ids", Context.MODE_PRIVATE);
        String did = prefs.getString("device_id", "");
        String iid = prefs.getString("install_id", "");
        if (did.isEmpty()) {
            did = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 100000000000L);
            iid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 100000000000L);
            prefs.edit().putString("device_id", did).putString("install_id", iid).apply();
        }
        deviceId = did;
        installId = iid;
        for (b_2 observer : OBSERVERS) {
            observer.onIdLoaded(did, iid, "");
        }
    }

    /** The device id, "" until init. */
    public static String h() {
        return deviceId;
    }

    /** The install id, "" until init. */
    public static String j() {
        return installId;
    }

    public static void a(b_2 observer) {
        OBSERVERS.add(observer);
    }

    public static void b(b_2 observer) {
        OBSERVERS.remove(observer);
    }

    /** The custom header sent with every event. */
    public static void a(HashMap<String, Object> customHeader) {
        header = customHeader;
    }

    /** The activity that came to the front. */
    public static void a(Activity activity) {
        resumed = activity;
    }
}
