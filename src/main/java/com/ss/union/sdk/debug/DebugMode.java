package com.ss.union.sdk.debug;

import android.util.Log;

import com.ss.union.gamecommon.util.Logger;

/**
 * Turns the SDK's verbose logging on or off.
 */
public class DebugMode {
    /**
     * This sets only the Logger threshold. DebugLogger has its own switch, which initLog reads.
     */
    public static void apply(boolean debug) {
        Logger.setLevel(debug ? Log.VERBOSE : Log.WARN);
    }
}
