/*
 * Plays a muted video in a SurfaceView and loops it. surfaceCreated builds a MediaPlayer from the
 * stored path when none exists and prepares it. onPrepared starts playback and seeks to any saved
 * position, and onCompletion starts it again. surfaceDestroyed records the position if the player
 * is playing, then stops and releases it, so the next surface resumes from that spot. The state
 * field gates prepareMediaPlayer and, in this class, moves only through INIT, SURFACE_CREATED,
 * PREPARED and PLAYING.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.debug.DebugLogger;

/**
 * 自定义 TTVideoPlayerLayout
 */
@SuppressWarnings("WeakerAccess")
public class GVideoPlayLayout extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private String videoPath;
    private SurfaceView surfaceView;
    /**
     * Holds the playback position in milliseconds, saved when the surface goes away during
     * playback; it is never cleared, so every later prepare seeks back to it.
     */
    private int seekPosition;

    /**
     * The states are ordered by code so that prepareMediaPlayer can compare them with less-than.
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

    public GVideoPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GVideoPlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is resolved by name through ResourceHelper and must contain a SurfaceView
        // with the id surface_view for the lookup below.
        View view = mLayoutInflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_tt_ss_video_play_layout"), this);
        surfaceView = (SurfaceView) view.findViewById(ResourceHelper.getInstance().getResourceId("id", "surface_view"));
        // Surface creation is asynchronous, so player setup waits for the callback registered
        // here.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private boolean initMediaPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            // All listeners are attached before any prepare, so onPrepared, onCompletion and
            // onError reach this view.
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
     * Does nothing until a surface and a player exist. The display is attached before
     * prepareAsync so that frames have a target.
     */
    public void prepareMediaPlayer() {
        DebugLogger.log("LightGameLog", "GVideoPlayLayout", "prepareMediaPlayer() state:" + state);
        if (state.code < PlayState.SURFACE_CREATED.code || mediaPlayer == null) {
            return;
        }
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.info("GVideoPlayLayout", "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("GVideoPlayLayout", "onCompletion" + mediaPlayer.isPlaying());
        // Starting again on completion is what makes playback loop.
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
        // PREPARED lasts only until start returns, so outside this method the state reads PLAYING.
        // For example, if the surface was destroyed at 4200 ms during playback, the next prepare
        // starts at 0 and then jumps to 4200.
        mediaPlayer.start();
        state = PlayState.PLAYING;
        if (seekPosition != 0) {
            mediaPlayer.seekTo(seekPosition);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The state moves to SURFACE_CREATED before any player work, which lets the prepare below
        // go ahead.
        state = PlayState.SURFACE_CREATED;
        surfacePending = false;
        Logger.debug("GVideoPlayLayout", "surfaceCreated");
        if (mediaPlayer == null) {
            // A failed build leaves the player null, and prepareMediaPlayer then returns without
            // doing anything.
            initMediaPlayer(videoPath);
        }
        prepareMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("GVideoPlayLayout", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("GVideoPlayLayout", "surfaceDestroyed");
        // The position is saved only while playing; a player that is not playing keeps the earlier
        // saved value.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            Logger.info("GVideoPlayLayout", "surfaceDestroyed videoPosition:" + seekPosition);
            mediaPlayer.stop();
        }
        release();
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
