/*
 * Routes floating-ball messages to Logger under the single tag Vapp; d and e put the caller's tag
 * in front of the message.
 */
package com.ss.union.vapp;

import com.ss.union.gamecommon.util.Logger;

/**
 * The floating ball's log.
 */
public class VappLog {
    private static final String TAG = "Vapp";

    public static void d(String tag, String msg) {
        Logger.d(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(TAG, tag + ": " + msg);
    }

    public static void log(String msg) {
        Logger.d(TAG, msg);
    }
}
