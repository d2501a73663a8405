/*
 * Shares one main-looper Handler through a single, eagerly created instance, so posted tasks run
 * on the UI thread in the order they were posted.
 */
package com.ss.union.sdk.base.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        // The delay is in milliseconds of uptime, so time the device spends in deep sleep does not
        // count toward it.
        handler.postDelayed(task, delayMillis);
    }
}
