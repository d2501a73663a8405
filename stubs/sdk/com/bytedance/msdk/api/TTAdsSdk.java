/*
 * Stand-in for the unified ad SDK's entry point: it keeps the config.
 */
package com.bytedance.msdk.api;

import android.content.Context;

public class TTAdsSdk {
    private static TTAdConfig config;

    public static void initialize(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }
}
