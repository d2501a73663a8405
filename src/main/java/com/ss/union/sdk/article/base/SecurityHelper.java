package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.sdk.debug.DebugLogger;

/**
 * Starts the SDK's security layer with the anti-cheat app id; without one it stays off.
 */
class SecurityHelper {
    private static String appId;

    static void init(Context context, String apAppId) {
        // With no id it only logs a warning and keeps any id set before.
        if (TextUtils.isEmpty(apAppId)) {
            DebugLogger.warn("SecurityHelper", "ap_appID is null");
            return;
        }
        appId = apAppId;
    }
}
