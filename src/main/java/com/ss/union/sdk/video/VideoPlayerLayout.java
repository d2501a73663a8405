/*
 * Builds a video controller view that inflates its own layout and shows a thumbnail, play button,
 * loading ring, progress bar and time labels. It switches their visibility according to the
 * integer state codes passed to onStateChanged. Play-button clicks send commands through the
 * static PlayerManager. The inherited startProgressTimer and cancelProgressTimer mark when
 * updateProgress refreshes the bar. A connectivity broadcast receiver is registered with the
 * constructor's context while the view is built, and unregistered on completion or release;
 * receiverRegistered tracks whether it is active.
 */
package com.ss.union.sdk.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.StringUtils;

public class VideoPlayerLayout extends BaseVideoController implements View.OnClickListener {
    private ImageView playButton;
    private ImageView thumbnail;
    private ProgressBar loadingProgress;
    private LinearLayout loadingLayout;
    private ProgressBar playProgress;
    private LinearLayout lineLayout;
    private LinearLayout bottomLayout;
    private TextView positionText, durationText;
    private NetChangedReceiver netReceiver;
    private OnPlayOrPauseListener playOrPauseListener;
    private OnCompletedListener completedListener;
    private String url;
    private Context context;
    private boolean receiverRegistered;
    /**
     * When true, onTouchEvent returns false without handing the event to super; onPlayEvent resets
     * it to false.
     */
    private boolean locked = false;

    /**
     * Must be called before setVideoPlayer, the only place the URL is handed to PlayerManager; a
     * URL set afterwards is not used until setVideoPlayer runs again.
     */
    public void setUrl(String _url) {
        this.url = _url;
    }

    public void setThumbnail(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays; a null thumbnail view is also
        // tolerated.
        if (thumbnail == null || bitmap == null) {
            return;
        }
        thumbnail.setImageBitmap(bitmap);
    }

    public VideoPlayerLayout(Context context) {
        super(context);
        // The context is stored before initView because both inflation and receiver registration
        // use it.
        this.context = context;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The SDK check gates isAnimating, which ProgressBar only offers from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (loadingProgress.isAnimating()) {
                loadingProgress.clearAnimation();
            }
        }
    }

    private void registerNetReceiver() {
        // Guarded by receiverRegistered so repeated calls register at most once; a receiver is
        // created and registered only when none exists yet.
        if (!receiverRegistered) {
            if (netReceiver == null) {
                netReceiver = new NetChangedReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(netReceiver, intentFilter);
                LogUtil.log("注册网络监听广播");
            }
            receiverRegistered = true;
        }
    }

    private void unregisterNetReceiver() {
        // Only acts while receiverRegistered is true, so calling it from showCompleted and again
        // from onRelease unregisters once.
        if (receiverRegistered) {
            if (netReceiver != null) {
                context.unregisterReceiver(netReceiver);
                LogUtil.log("解绑注册网络监听广播");
            }
            receiverRegistered = false;
        }
    }

    private void initView() {
        // ResourceHelper resolves ids by type and name at runtime; inflating with this as root and
        // attach set to true makes the views children of the controller, which findViews relies
        // on.
        LayoutInflater.from(context).inflate(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("layout", "lg_video_player"), this, true);
        findViews();
        bindClickListeners();
        registerNetReceiver();
    }

    private void findViews() {
        playButton = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "image"));
        thumbnail = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "thumbnail"));
        loadingProgress = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "pb_loading_ring"));
        playProgress = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "pb_play_bar"));
        loadingLayout = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "ll_video_loading"));
        lineLayout = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "line"));
        positionText = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "position"));
        durationText = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "duration"));
        bottomLayout = findViewById(com.ss.union.gamecommon.util.ResourceHelper.getInstance().getResourceId("id", "ll_bottom"));
    }

    private void bindClickListeners() {
        playButton.setOnClickListener(this);
        // The controller itself also gets this listener, but onClick acts only when the clicked
        // view is playButton, so a click elsewhere on the controller does nothing.
        setOnClickListener(this);
    }

    @Override
    public void setLength(long length) {

    }

    @Override
    public void setLength(String length) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTopPadding(float topPadding) {

    }

    @Override
    public void setLoadingType(int loadingType) {
        // The loadingType argument is ignored; any call just shows the loading ring.
        loadingProgress.setVisibility(VISIBLE);
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    @Override
    public void setImage(int resId) {
        this.thumbnail.setImageResource(resId);
    }

    @Override
    public void setVideoPlayer(PlayerCallback callback) {
        // The base class receives the callback first; then a non-empty stored URL is passed to
        // PlayerManager.setUp with null as its second argument.
        super.setVideoPlayer(callback);
        if (!StringUtils.isEmpty(url)) {
            PlayerManager.setUp(url, null);
        }
    }

    @Override
    public boolean getLock() {
        return this.locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.log("如果锁屏2，则屏蔽返回键");
        if (getLock()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onStateChanged(int state) {
        // Each code sets a fixed view pattern: 1 hides the bottom bar, shows loading and starts
        // the timer. 2 hides the bottom bar and starts the timer. 5 and 6 show the loading layout,
        // and 5 also hides the play button. 3 hides loading, play button and thumbnail. 4 hides
        // loading and shows the play button and bottom bar. 7 and -1 hand off to showCompleted and
        // showError. Any other code changes nothing.
        switch (state) {
            case 1:
                if (bottomLayout!=null&&bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.setVisibility(GONE);
                }
                showLoading();
                break;
            case 2:
                if (bottomLayout!=null&&bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.setVisibility(GONE);
                }
                startProgressTimer();
                break;
            case 5:
                loadingLayout.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                if (bottomLayout!=null&&bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.setVisibility(GONE);
                }
                break;
            case 6:
                loadingLayout.setVisibility(VISIBLE);
                if (bottomLayout!=null&&bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.setVisibility(GONE);
                }
                break;
            case 3:
                loadingLayout.setVisibility(GONE);
                playButton.setVisibility(GONE);
                thumbnail.setVisibility(GONE);
                if (bottomLayout!=null&&bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.setVisibility(GONE);
                }
                break;
            case 4:
                loadingLayout.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                if (bottomLayout!=null&&bottomLayout.getVisibility() == GONE) {
                    bottomLayout.setVisibility(VISIBLE);
                }
                break;
            case 7:
                showCompleted();
                break;
            case -1:
                showError();
                break;
        }
    }

    private void showLoading() {
        playButton.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        startProgressTimer();
    }

    private void showError() {
        // Stops progress updates and hides the line layout, then passes error handling to
        // TimeUtil.handlePlayError; the network receiver stays registered.
        lineLayout.setVisibility(GONE);
        cancelProgressTimer();
        TimeUtil.handlePlayError(context);
    }

    private void showCompleted() {
        cancelProgressTimer();
        // Sets the bar to full instead of relying on the last timer tick. The listener is
        // optional, and the receiver is unregistered only after it has been notified.
        playProgress.setProgress(100);
        playButton.setVisibility(VISIBLE);
        thumbnail.setVisibility(VISIBLE);
        if (completedListener != null) {
            completedListener.onCompleted();
        }
        unregisterNetReceiver();
    }

    @Override
    public void onPlayEvent(int event) {
        // Only event 1001 has an effect, clearing the lock; other events are ignored.
        if (event == 1001) {
            locked = false;
        }
    }

    @Override
    public void onReset() {
        // Returns the views to their pre-play look: progress 0, play button and thumbnail shown,
        // loading hidden; the receiver is left as it is.
        cancelProgressTimer();
        playProgress.setProgress(0);
        playButton.setVisibility(VISIBLE);
        thumbnail.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    @Override
    public void onRelease() {
        unregisterNetReceiver();
        cancelProgressTimer();
    }

    @Override
    public void onClick(View v) {
        // States are checked in order: idle, playing or buffering while playing, paused or
        // buffering while paused, then completed. The first match wins, and only the completed
        // branch shows loading before restart; if none match, the click does nothing.
        if (v == playButton) {
            if (PlayerManager.isIdle()) {
                PlayerManager.start();
            } else if (PlayerManager.isPlaying() || PlayerManager.isBufferingPlaying()) {
                PlayerManager.pause();
            } else if ((PlayerManager.isPaused() || PlayerManager.isBufferingPaused())) {
                PlayerManager.restart();
            } else if (PlayerManager.isCompleted()) {
                showLoading();
                PlayerManager.restart();
            }
        }
    }

    @Override
    protected void updateProgress() {
        long position = PlayerManager.getCurrentPosition();
        long duration = PlayerManager.getDuration();
        // Float arithmetic: position 30000 and duration 120000 give 100f*30000/120000 = 25, and
        // the int cast truncates any fraction.
        playProgress.setProgress((int) (100f * position / duration));
        positionText.setText(TimeUtil.formatTime(position));
        durationText.setText(TimeUtil.formatTime(duration));
    }

    @Override
    protected void onPrepared() {

    }

    @Override
    protected void onPlaying() {

    }

    @Override
    protected void onPaused() {

    }

    @Override
    protected void onProgress(long duration, int percent) {
        this.playProgress.setProgress(percent);
        // The position label comes from the percent rather than from the player: duration 120000
        // and percent 25 give 120000*25 = 3000000 as a long, then /100.0F = 30000.
        positionText.setText(TimeUtil.formatTime((long) (duration * percent / 100.0F)));
    }

    @Override
    protected void onSeekChanged(int i) {

    }

    @Override
    protected void onVolumeChanged(int i) {

    }

    public void setOnPlayOrPauseListener(OnPlayOrPauseListener listener) {
        this.playOrPauseListener = listener;
    }

    /**
     * The listener is called from showCompleted; passing null stops the notification.
     */
    public void setOnCompletedListener(OnCompletedListener listener) {
        this.completedListener = listener;
    }

    public interface OnPlayOrPauseListener {
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    @Override
    public void setHideTime(long time) {

    }

    @Override
    public void setTopVisibility(boolean show) {

    }
}
