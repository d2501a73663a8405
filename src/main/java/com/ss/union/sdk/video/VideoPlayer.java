/*
 * Creates a new MediaPlayer on each start and hands every state change to the controller through
 * setState. setVideoPath stores the source and returns to idle. start works only from idle: it
 * registers with PlayerManager and prepares asynchronously, and onPrepared starts playback. The
 * TextureView's surface may arrive before or after the MediaPlayer, and whichever comes second
 * connects the two. Detaching from the window releases the player, tells the controller and
 * unregisters.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Plays one video (a file or a URL) with Android's MediaPlayer into a TextureView, under the
 * controls that setController puts on top. Its states are the ones BaseVideoController lists.
 */
public class VideoPlayer extends FrameLayout implements PlayerCallback, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * These values reach the controller unchanged, so they must keep matching the numbers
     * BaseVideoController.onStateChanged lists.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_BUFFERING_PLAYING = 5;
    private static final int STATE_BUFFERING_PAUSED = 6;
    private static final int STATE_COMPLETED = 7;

    private int state = STATE_IDLE;
    private MediaPlayer mediaPlayer;
    /**
     * Null until the texture is available and again after it is destroyed.
     */
    private Surface surface;
    private BaseVideoController controller;
    private String path;
    private Map<String, String> headers;
    /**
     * type and videoId are only written to the log in start.
     */
    private int type;
    private int videoId;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setController(BaseVideoController controller) {
        // Only one controller child exists at a time; the old one is removed before the new one is
        // added.
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        // The new controller shows its reset look and gets its player reference before it is added
        // on top.
        controller.onReset();
        controller.setVideoPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 1 a recording, 2 a server video. */
    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        // Dropping the old MediaPlayer leaves the state idle, so the next start plays the new
        // path.
        release();
        this.path = path;
        this.headers = headers;
    }

    @Override
    public void start() {
        // A start outside idle is ignored, e.g. while playing; resuming and replaying go through
        // restart.
        if (state != STATE_IDLE) {
            return;
        }
        // Registered before preparing, so NetChangedReceiver and VideoPlaybackManager reach this
        // player through PlayerManager.
        PlayerManager.setCurrent(this);
        LogUtil.log("play type " + type + ", video " + videoId + ": " + path);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // Uri.parse accepts both a file path and a URL; the headers are used for network
            // sources.
            mediaPlayer.setDataSource(getContext(), Uri.parse(path), headers);
            if (surface != null) {
                // Without a surface yet, onSurfaceTextureAvailable attaches it later.
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            LogUtil.log("play failed: " + e);
            // A failing setDataSource or prepareAsync lands in the error state, from which restart
            // rebuilds the player.
            setState(STATE_ERROR);
        }
    }

    @Override
    public void pause() {
        // Pausing in any other state, e.g. while preparing, does nothing.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void restart() {
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            // In the completed state MediaPlayer.start plays again from the beginning.
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_ERROR) {
            // After an error the player is rebuilt from scratch with the same path and headers.
            release();
            start();
        }
    }

    @Override
    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    @Override
    public long getCurrentPosition() {
        // Below PREPARED the MediaPlayer is absent or not ready, so 0 is returned; the error state
        // is -1 and also returns 0.
        return state >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return state >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Passing through PREPARED lets the controller see both changes, e.g. onStateChanged(2)
        // then onStateChanged(3).
        setState(STATE_PREPARED);
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering keeps the paused or playing side: a pause then buffering start gives 6,
            // and buffering end returns it to 4.
            setState(state == STATE_PAUSED ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(state == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.log("play error " + what + ", " + extra);
        setState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void setState(int state) {
        // Every state change except release's reset goes through here, so the controller sees each
        // one.
        this.state = state;
        if (controller != null) {
            controller.onStateChanged(state);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set directly instead of through setState; the controller learns of it through onReset
        // rather than onStateChanged.
        state = STATE_IDLE;
        if (controller != null) {
            controller.onReset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        if (controller != null) {
            controller.onRelease();
        }
        // The identity check in clear leaves a newer registered player in place.
        PlayerManager.clear(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // If a MediaPlayer already exists, it starts drawing into the new surface at once.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
