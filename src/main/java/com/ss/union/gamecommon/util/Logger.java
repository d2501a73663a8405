/*
 * Wraps android.util.Log behind one static level, WARN by default. Each method prints only when
 * the level is at or below its own priority, and the alias methods forward to the same checks.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * The SDK's log gate: messages below the level set by setLevel are dropped.
 */
public class Logger {
    /**
     * Holds one of Log's priority constants, which rise from VERBOSE to ERROR; setting VERBOSE
     * lets every message through.
     */
    private static int level = Log.WARN;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public static void v(String tag, String msg) {
        // String.valueOf prints a null message as the text null.
        if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        // At the default WARN level, d is dropped while w and e print.
        if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
