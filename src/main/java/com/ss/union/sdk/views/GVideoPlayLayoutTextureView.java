/*
 * Plays a muted, looping video through a TextureView. When the texture becomes available, the
 * player is built if missing, given a Surface that wraps the texture, and prepared. onPrepared
 * starts playback, seeks to any saved position and logs a debug event, and onCompletion starts
 * playback again. When the texture is destroyed, the position is saved if the player is playing.
 * The player is then stopped and released, followed by the wrapping Surface.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.debug.DebugLogger;


/**
 * 自定义 TTVideoPlayerLayout
 */
@SuppressWarnings("WeakerAccess")
public class GVideoPlayLayoutTextureView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    /**
     * Wraps the current SurfaceTexture; it is created on each availability callback and released
     * on destroy, so it is null between the two.
     */
    private Surface surface;
    private String videoPath;
    private int seekPosition;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        state = PlayState.SURFACE_CREATED;
        surfacePending = false;
        Logger.debug("GVideoPlayLayout", "surfaceCreated");
        // A player is built only when none exists; if building fails, nothing is wired to the
        // texture and the state stays SURFACE_CREATED.
        if (mediaPlayer == null && !initMediaPlayer(videoPath)) {
            return;
        }
        // The Surface must be attached before prepareAsync, because this class's
        // prepareMediaPlayer sets no display.
        this.surface = new Surface(surface);
        mediaPlayer.setSurface(this.surface);
        prepareMediaPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info("GVideoPlayLayout", "surfaceDestroyed");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            Logger.info("GVideoPlayLayout", "surfaceDestroyed videoPosition:" + seekPosition);
            mediaPlayer.stop();
        }
        // The player is released before the Surface it draws into, so it never renders to a
        // released Surface.
        release();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true tells TextureView that no more rendering will happen on this texture, and
        // TextureView then releases the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The codes are ordered so that prepareMediaPlayer can gate on state.code with less-than.
     */
    enum PlayState {

        INIT(0),

        SURFACE_CREATED(1),

        PREPARED(2),

        PLAYING(3),

        PAUSED(4);

        int code;

        PlayState(int stateCode) {
            code = stateCode;
        }
    }

    private boolean surfacePending = true;
    private PlayState state = PlayState.INIT;

    public GVideoPlayLayoutTextureView(Context context) {
        super(context);
        initView(context);
    }

    public GVideoPlayLayoutTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GVideoPlayLayoutTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must provide a TextureView with the id texture_view; this class only
        // listens to it and keeps no reference.
        View view = mLayoutInflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "tt_ss_video_play_layout_texture"), this);
        TextureView textureView = (TextureView) view.findViewById(ResourceHelper.getInstance().getResourceId("id", "texture_view"));
        textureView.setSurfaceTextureListener(this);
    }

    private boolean initMediaPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            // All callbacks are set before any prepare, so onPrepared, onCompletion and onError
            // reach this view.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setDataSource(videoPath);
            return true;
        } catch (Exception e) {
            DebugLogger.log("LightGameLog", "GVideoPlayLayout", "Exception:" + e.getMessage());
            // A player without a source can't be prepared, so none is kept.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return false;
    }


    /**
     * Returns without work until the texture has arrived and a player exists; prepareAsync returns
     * at once and onPrepared follows later.
     */
    public void prepareMediaPlayer() {
        DebugLogger.log("LightGameLog", "GVideoPlayLayout", "prepareMediaPlayer() state:" + state);
        if (state.code < PlayState.SURFACE_CREATED.code || mediaPlayer == null) {
            return;
        }
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.info("GVideoPlayLayout", "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("GVideoPlayLayout", "onCompletion" + mediaPlayer.isPlaying());
        // Starting again here is what makes playback loop.
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("GVideoPlayLayout", "onError what:" + what + ",extra:" + extra);
        // The error is handled here: a player in the error state can't be restarted by
        // onCompletion, so playback stops.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.debug("GVideoPlayLayout", "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugLogger.log("LightGameLog", "GVideoPlayLayout", "onPrepared" + seekPosition);
        state = PlayState.PREPARED;
        mediaPlayer.start();
        // The state is PREPARED only while start runs. seekPosition is never cleared: if the
        // texture was destroyed at 4200 ms during playback, every later prepare starts playback
        // and then jumps to 4200.
        state = PlayState.PLAYING;
        if (seekPosition != 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        // This debug event fires on each successful prepare, including restarts after the texture
        // comes back.
        EventLogger.logDebugEvent("cross_promotion", "material_play", null);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.debug("GVideoPlayLayout", "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + getVisibility());
    }

    /**
     * Can be called repeatedly: after the first call the player is null, and later calls only set
     * the state.
     */
    public void release() {
        try {
            // Sets SURFACE_CREATED rather than INIT; a later prepareMediaPlayer still waits for a
            // new player. Exceptions are logged and swallowed.
            state = PlayState.SURFACE_CREATED;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            Logger.error("GVideoPlayLayout", "release() Exception:" + e.getMessage());
        }
    }
}
