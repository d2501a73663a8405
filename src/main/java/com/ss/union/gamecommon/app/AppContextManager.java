/*
 * Keeps one Provider in a static volatile field, and register replaces any earlier one.
 */
package com.ss.union.gamecommon.app;

import android.content.Context;

/**
 * Holds the provider of the app's context and version.
 */
public class AppContextManager {
    public interface Provider extends com.ss.union.sdk.common.AppContext {
        void setContext(Context context);

        String getVersionName();

        int getVersionCode();

        String getName();
    }

    private static volatile Provider provider;

    public static void register(Provider p) {
        provider = p;
    }
}
