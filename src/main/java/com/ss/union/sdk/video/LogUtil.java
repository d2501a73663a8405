/*
 * Writes player messages to the shared Logger at debug level under the tag VideoPlayer.
 */
package com.ss.union.sdk.video;

import com.ss.union.gamecommon.util.Logger;

/**
 * The player's debug log.
 */
public class LogUtil {
    public static void log(String msg) {
        Logger.debug("VideoPlayer", msg);
    }
}
