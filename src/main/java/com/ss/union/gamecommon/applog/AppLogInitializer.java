/*
 * Configures the analytics library with the app ID and channel and starts it. It then starts
 * AppLogClient and tells DebugLogger that logging is ready.
 */
package com.ss.union.gamecommon.applog;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.bk;
import com.ss.union.sdk.debug.DebugLogger;

/**
 * AppLog初始化
 */
public class AppLogInitializer {
    public static void init(Context context, String appId, String channel, boolean isDebug) {
        // If any step throws, the remaining steps are skipped and the exception is only logged; it
        // never reaches the caller.
        try {
            com.bytedance.applog.f config = new com.bytedance.applog.f(appId, channel);
            config.b(isDebug);
            config.d(true);
            config.a(true);
            config.a(new bk() {
                @Override
                public void a(String msg, Throwable throwable) {
                }
            });
            com.bytedance.applog.a_2.a(context, config);
            AppLogClient.start(context, appId, channel);
            DebugLogger.onAppLogInitialized();
        } catch (Exception e) {
            DebugLogger.log("LightGameLog", "initTeaAgent() Exception" + Log.getStackTraceString(e));

        }
    }
}
