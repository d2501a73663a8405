package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes each message to an owner it holds weakly, so a pending message does not
 * keep the owner alive.
 */
public class MessageHandler extends Handler {
    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<Callback> owner;

    public MessageHandler(Callback callback) {
        // On a thread without a looper this falls back to the main looper, so construction does
        // not fail there.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper);
        owner = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the owner has been collected, messages are dropped silently. The caller must keep a
        // strong reference to the callback, or an anonymous one may vanish.
        Callback callback = owner.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }
}
