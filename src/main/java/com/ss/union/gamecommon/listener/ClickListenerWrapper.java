package com.ss.union.gamecommon.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on, but drops a second click that comes within half a second.
 */
public class ClickListenerWrapper implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private final View.OnClickListener listener;
    /**
     * This starts at 0, so the first click is passed on.
     */
    private long lastClick;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not move lastClick, so the half second runs from the last click
        // that was passed on.
        if (listener != null && now - lastClick >= INTERVAL) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
