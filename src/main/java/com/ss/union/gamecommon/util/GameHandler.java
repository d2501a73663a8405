package com.ss.union.gamecommon.util;

import android.os.Looper;

/** Another name of MessageHandler. */
public class GameHandler extends MessageHandler {
    public GameHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
