package com.ss.union.login.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down in whole seconds from a start time: each second the listener gets the seconds left,
 * and 0 once the time is up.
 */
public class CountdownTimer {
    public interface TickListener {
        void onTick(long secondsLeft);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long startTime;
    private int seconds;
    private boolean running;

    /**
     * Each tick recomputes the time left from the wall clock, so late ticks don't drift the count.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = secondsLeft();
            listener.onTick(left);
            // Nothing more is posted once 0 has been delivered or after pause.
            if (left > 0 && running) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownTimer(long startTime, int seconds, TickListener listener) {
        this.listener = listener;
        // The first tick runs at once, on the calling thread.
        restart(startTime, seconds);
    }

    private long secondsLeft() {
        // Example: started 2500 ms ago with 60 seconds gives 60 - 2 = 58.
        long passed = (System.currentTimeMillis() - startTime) / 1000;
        return Math.max(0, seconds - passed);
    }

    /** Counts again from a new start time and length. */
    public void restart(long startTime, int seconds) {
        this.startTime = startTime;
        this.seconds = seconds;
        resume();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Removes a pending tick first, so two tick chains never run at once.
        pause();
        running = true;
        tick.run();
    }
}
