/*
 * Writes a recording message to the debug log under the game's log tag and a fixed
 * screen-recording label.
 */
package com.ss.union.sdk.videoshare.service;

import com.ss.union.sdk.debug.DebugLogger;

/**
 * The recording's debug log.
 */
public class RecordLogger {
    public static void log(String msg) {
        DebugLogger.log("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }
}
