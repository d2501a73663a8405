/*
 * Keeps the game's init and login callbacks in static volatile fields and records whether init has
 * finished, so an init callback registered late still hears of it.
 */
package com.ss.union.game.sdk;

import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.callback.LoginCallback;

/**
 * Holds the game's callbacks: the one told that init succeeded, and the LoginCallback.
 */
public class CallbackRegistry {
    private static volatile ActionCallback initCallback;
    private static volatile LoginCallback loginCallback;
    private static volatile boolean initialized;

    /**
     * If init has already finished, the new callback gets onComplete at once; passing null only
     * clears the stored callback.
     */
    public static void setInitCallback(ActionCallback callback) {
        initCallback = callback;
        if (initialized && callback != null) {
            callback.onComplete();
        }
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Marks init done and tells the game. */
    public static void initialize() {
        // The flag is set before the callback is read, so a callback registered after this line is
        // notified by setInitCallback itself; each further call notifies again.
        initialized = true;
        ActionCallback callback = initCallback;
        if (callback != null) {
            callback.onComplete();
        }
    }
}
