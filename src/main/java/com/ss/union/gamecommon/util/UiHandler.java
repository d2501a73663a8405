package com.ss.union.gamecommon.util;

import android.os.Looper;

/** Another name of MessageHandler. */
public class UiHandler extends MessageHandler {
    public UiHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
