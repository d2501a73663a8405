/*
 * Holds the application context in a volatile static so that every thread sees the latest init;
 * all three getters return the same value, which is null before init.
 */
package com.ss.union.sdk.base;

import android.content.Context;

/**
 * The application context the SDK was started with.
 */
public class AppContext {
    private static volatile Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            // Prefers the application context so that an activity is not kept alive; a null ctx
            // leaves the old value in place.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }
}
