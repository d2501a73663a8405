/*
 * Stand-in for the account SDK's phone API: it sends an SMS code and logs in with it through the
 * host's network hook (com.ss.android.a.c) against the backend, and answers on the main thread.
 * A captcha demand from the backend (error 1105) goes to the callback's captcha path.
 */
package com.bytedance.sdk.account.a;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.f.b.a.a_2;
import com.bytedance.sdk.account.f.b.a.b;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Handler main = new Handler(Looper.getMainLooper());

    private static JSONObject post(String path, Map<String, String> params) throws Exception {
        com.ss.android.a_2 hooks = com.ss.android.a.c.a();
        return new JSONObject(hooks.c().a(0, hooks.a() + path, params));
    }

    /** Logs in with the SMS code sent to "area-number". */
    public void a(final String mobile, final String code, final String captcha, final a_2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final d<com.bytedance.sdk.account.f.a.d> response = new d<>();
                int error;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    params.put("code", code);
                    JSONObject reply = post("/passport/mobile/sms_login", params);
                    JSONObject data = reply.optJSONObject("data");
                    response.c = "success".equals(reply.optString("message"));
                    error = response.c ? 0 : data.optInt("error_code", -1);
                    response.d = data == null ? null : data.optString("error_msg");
                    response.h = new com.bytedance.sdk.account.f.a.d();
                    response.h.mobile = mobile;
                } catch (Exception e) {
                    error = -1;
                    response.d = e.getMessage();
                }
                response.e = error;
                final int errorCode = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.c) {
                            callback.e(response);
                        } else {
                            callback.a(response, errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends an SMS code to "area-number". */
    public void a(final String mobile, final String captcha, final int type, final b callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final d<com.bytedance.sdk.account.f.a.e> response = new d<>();
                response.h = new com.bytedance.sdk.account.f.a.e();
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mobile);
                    params.put("type", String.valueOf(type));
                    if (captcha != null) {
                        params.put("captcha", captcha);
                    }
                    JSONObject reply = post("/passport/mobile/send_code", params);
                    JSONObject data = reply.optJSONObject("data");
                    response.c = "success".equals(reply.optString("message"));
                    if (response.c) {
                        response.h.s = data == null ? 60 : data.optInt("retry_time", 60);
                    } else {
                        response.h.a = data.optInt("error_code", -1);
                        response.h.b = data.optString("error_msg");
                        response.h.k = data.optInt("captcha_type");
                    }
                } catch (Exception e) {
                    response.h.a = -1;
                    response.h.b = e.getMessage();
                }
                response.e = response.h.a;
                response.d = response.h.b;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.c) {
                            callback.e(response);
                        } else if (response.h.a == 1105) {
                            callback.g(response);
                        } else {
                            callback.a(response, response.h.a);
                        }
                    }
                });
            }
        }).start();
    }
}
