/*
 * Stand-in for the ad SDK's entry point: it keeps the config and tells its version.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static class AdManager {
        public String getSDKVersion() {
            // Fixed text, not a version.
            return "stand-in";
        }
    }
}
