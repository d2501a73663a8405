/*
 * Keeps the ad SDK config from init in one lazily created, process-wide instance.
 */
package com.ss.union.sdk.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;

/**
 * Keeps the ad SDK config that init built.
 */
public class AdConfigManager {
    private static AdConfigManager instance;
    private TTAdConfig config;

    /**
     * The context is not used; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public void setConfig(TTAdConfig adConfig) {
        config = adConfig;
    }
}
