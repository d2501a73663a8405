/*
 * Stand-in for the account SDK's carrier manager (one-key login). The device's own number and
 * carrier come from the settings "onekey.phone" and "onekey.carrier" (system properties); with no
 * number the query fails. A login token for the number is issued by the carrier's server, which
 * the backend stand-in plays (POST /carrier/token through the host's network hook).
 */
package com.bytedance.sdk.account.platform.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private JSONObject carrierConfig;

    public void a(JSONObject config) {
        carrierConfig = config;
    }

    /** The device's number and carrier. */
    public void a(final b callback) {
        final String phone = System.getProperty("onekey.phone", "");
        final String carrier = System.getProperty("onekey.carrier", "");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (phone.isEmpty()) {
                    callback.a(-1, "no carrier number");
                } else {
                    callback.a(phone, carrier, null);
                }
            }
        });
    }

    /** A login token for the device's number. */
    public void b(final b callback) {
        final String phone = System.getProperty("onekey.phone", "");
        final String carrier = System.getProperty("onekey.carrier", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                String error = "no carrier number";
                try {
                    if (!phone.isEmpty()) {
                        com.ss.android.a_2 hooks = com.ss.android.a.c.a();
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", phone);
                        JSONObject reply = new JSONObject(hooks.c().a(0, hooks.a() + "/carrier/token", params));
                        token = reply.getJSONObject("data").optString("token", null);
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String result = token;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.a(-2, message);
                        } else {
                            callback.a(phone, carrier, result);
                        }
                    }
                });
            }
        }).start();
    }
}
