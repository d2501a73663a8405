package com.ss.union.gamecommon.util;

import android.os.Looper;

/** Another name of MessageHandler. */
public class WeakHandler extends MessageHandler {
    public interface IHandler extends Callback {
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
