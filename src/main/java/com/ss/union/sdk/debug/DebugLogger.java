/*
 * Gates all of the SDK's debug logging behind one static flag. init clears the flag, and initLog
 * sets it from the game core's debug mode, falling back to off if that lookup throws; until
 * initLog turns it on, every method here writes nothing. The info, error, debug and warn methods
 * map to the matching android.util.Log levels. The three-argument forms prefix the message with a
 * module name, and the fixed step methods write short progress lines under the shared
 * "LightGameLog" tag.
 */
package com.ss.union.sdk.debug;

import android.util.Log;

import com.ss.union.game.sdk.GameSdkCore;

/**
 * The SDK's debug log: the steps of init and login, written to the log while debug mode is on.
 */
public class DebugLogger {
    private static final String TAG = "LightGameLog";
    /**
     * volatile so a value written by initLog on one thread is seen by log calls on other threads.
     */
    private static volatile boolean enabled;

    public static void init() {
        enabled = false;
    }

    /** Follows the debug mode the game set in its config. */
    public static void initLog() {
        // Any exception from the core leaves logging off rather than failing the caller.
        try {
            enabled = GameSdkCore.getInstance().isDebugMode();
        } catch (Exception e) {
            enabled = false;
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        log(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void log(String tag, String module, String msg) {
        // Module and message are joined as "module: msg", e.g. ("Tag", "login", "ok") logs "login:
        // ok" under "Tag".
        log(tag, module + ": " + msg);
    }

    public static void logInfo(String tag, String module, String msg) {
        log(tag, module, msg);
    }

    public static void logError(String tag, String module, String msg) {
        if (enabled) {
            // Builds the same "module: msg" text but logs it at error level; string concatenation
            // already turns null parts into "null".
            Log.e(tag, module + ": " + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void logInitSuccess(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWaitInit() { log(TAG, "login waits for init"); }
    public static void logInitDone() { log(TAG, "init done"); }
    public static void logAutoLoginStart() { log(TAG, "auto login start"); }
    public static void logMobileLoginStart() { log(TAG, "mobile login start"); }
    public static void logTokenLogin() { log(TAG, "token login"); }
    public static void logNoToken() { log(TAG, "no saved token"); }
    public static void logUserFound() { log(TAG, "saved user found"); }
    public static void onAppLogInitialized() { log(TAG, "applog initialized"); }
    public static void onThirdPartInitStart() { log(TAG, "third-party init start"); }
    public static void onThirdPartInitDone() { log(TAG, "third-party init done"); }
    public static void onTtAdInitDone() { log(TAG, "ad sdk init done"); }
    public static void onUnifiedAdInitDone() { log(TAG, "unified ad sdk init done"); }
    public static void onSmsCodePageOpened() { log(TAG, "sms code page opened"); }
    public static void onSmsCodeSubmitted() { log(TAG, "sms code submitted"); }
    public static void onSmsCodeResent() { log(TAG, "sms code resent"); }
    public static void onSmsCodeResentAfterCaptcha() { log(TAG, "sms code resent after captcha"); }
}
