package com.ss.union.gamecommon.util;

import android.os.Looper;

/** Another name of MessageHandler. */
public class SafeHandler extends GameHandler {
    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
