/*
 * Abstract layer of controls. VideoPlayer pushes its state in through onStateChanged, onReset and
 * onRelease, and hands itself over through setVideoPlayer so subclasses can drive playback. The
 * progress timer runs on the main looper: startProgressTimer runs tick at once, and tick calls
 * updateProgress and reposts itself every 1000 ms until cancelProgressTimer.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The controls drawn over a VideoPlayer: the player tells them its state, and while it plays they
 * update the progress once a second.
 */
public abstract class BaseVideoController extends FrameLayout {
    /**
     * Null until setVideoPlayer; VideoPlayer.setController fills it when the controller is
     * attached.
     */
    protected PlayerCallback videoPlayer;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so the chain keeps running until the callback is removed.
            timer.postDelayed(this, 1000);
        }
    };

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setVideoPlayer(PlayerCallback callback) {
        this.videoPlayer = callback;
    }

    protected void startProgressTimer() {
        // Cancelling first keeps repeated calls from starting a second chain that would tick twice
        // a second.
        cancelProgressTimer();
        timer.post(tick);
    }

    protected void cancelProgressTimer() {
        // Removes the pending tick, which ends the chain, since each tick schedules the next.
        timer.removeCallbacks(tick);
    }

    public abstract void setLength(long length);

    public abstract void setLength(String length);

    public abstract void setTitle(String title);

    public abstract void setTopPadding(float topPadding);

    public abstract void setLoadingType(int loadingType);

    public abstract void setImage(int resId);

    public abstract boolean getLock();

    /** 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed, -1 error. */
    public abstract void onStateChanged(int state);

    public abstract void onPlayEvent(int event);

    public abstract void onReset();

    public abstract void onRelease();

    public abstract void setHideTime(long time);

    public abstract void setTopVisibility(boolean show);

    protected abstract void updateProgress();

    protected abstract void onPrepared();

    protected abstract void onPlaying();

    protected abstract void onPaused();

    protected abstract void onProgress(long duration, int percent);

    protected abstract void onSeekChanged(int i);

    protected abstract void onVolumeChanged(int i);
}
