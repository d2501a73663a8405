/*
 * Shows a preview of a high-quality video with a cover image, a close button and a share button,
 * then finishes its host activity with a result intent describing the outcome. newInstance
 * supplies the type and a VideoShareConfig, and onCreate takes the video path and id from that
 * config. onCreateView attaches a VideoPlayerLayout controller to the VideoPlayer, and
 * onViewCreated loads the cover, saves an incremented play count and starts playback. Sharing
 * needs network access and Douyin authorization: an unauthorized share starts Douyin auth and
 * passes the token to loginManager. A message with code 10 carrying a LoginResult then calls
 * shareVideo again.
 */
package com.ss.union.sdk.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.sdk.videoshare.result.ShareResult;
import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.entity.LoginResult;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.sdk.common.storage.VideoCountStore;
import com.ss.union.sdk.login.DouyinAuthHelper;
import com.ss.union.sdk.video.VideoPlaybackManager;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerLayout;

public class HiQVideoPreviewFragment extends AbsMobileFragment implements ActivityBackHelper.OnBackPressListener {
    int videoId;
    String videoPath;
    GameSDKOption.VideoShareConfig shareConfig;
    int type;
    /**
     * Captured once in onCreate; the layout listener uses it to decide whether the share button
     * takes the player's width.
     */
    int orientation;
    boolean configChanged;
    ImageView closeButton;
    LinearLayout shareButton;
    VideoPlayerLayout controller;
    VideoPlayer player;
    private boolean active;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (data != null) {
            type = data.getInt("type");
            // newInstance never puts config_change, so Bundle.getBoolean yields false and the
            // window_show event is logged unless a caller adds that key.
            configChanged = data.getBoolean("config_change");
            if(!configChanged) {
                EventLogger.logEvent("Light_GAME", "window_show", "good_video_preview_window");
            }
            // Without a config, videoPath stays null and videoId stays 0, and loadCover does
            // nothing.
            shareConfig = data.getParcelable("hq_video");
            if (shareConfig != null) {
                videoPath = shareConfig.videoPath;
                videoId = shareConfig.videoId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_hiq_video_preview"), container, false);
        player = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "video_player"));
        // Height is known only after layout, so width is set in a one-shot listener that removes
        // itself first: a height of 1600 px gives 1600*9/16 = 900 px, a 9:16 frame.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        player.getViewTreeObserver().removeGlobalOnLayoutListener(this);//  API16之后可以使用新的方法了
                    }
                    int height = player.getHeight();
                    ViewGroup.LayoutParams params = player.getLayoutParams();
                    params.width = (int) (height * 9f / 16);
                    // Only in portrait does the share button take the player's computed width, so
                    // the two match.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (shareButton != null) {
                            ViewGroup.LayoutParams lp = shareButton.getLayoutParams();
                            lp.width = params.width;
                            shareButton.setLayoutParams(lp);
                        }
                    }
                    player.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "image_close"));
        shareButton = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "share"));
        // Built with the activity as context, so the controller's connectivity receiver is
        // registered on the activity.
        controller = new VideoPlayerLayout(getActivity());
        player.setType(type);
        player.setVideoID(videoId);
        player.setController(controller);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView because it loads into the controller's thumbnail view.
        loadCover();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("Light_GAME", "click_button", "share_button_video_preview_window");
                // Offline, only a toast is shown and no share or result follows.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    shareVideo();
                } else {
                    ToastUtils.showToast(getActivity(), "请连接网络后再分享");
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Closing is reported as a failed share with code -2 and the cancel message, after
                // which the activity finishes.
                finishWithResult(false, new ShareResult(-2, "您已取消分享"));
            }
        });
        player.setVideoPath(videoPath, null);
        player.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop report to VideoPlaybackManager, so its calls follow the fragment's
        // visible lifetime.
        VideoPlaybackManager.getInstance().onPreviewStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoPlaybackManager.getInstance().onPreviewStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    private void loadCover() {
        // Glide loads the cover URL into the controller's thumbnail. The saved count is playCount
        // plus one, so a config with playCount 4 stores 5 under its videoId.
        if (shareConfig != null) {
            String url = shareConfig.coverUrl;
            Glide.with(this)
                    .load(url)
                    .into(controller.getThumbnail());

            int playcount = shareConfig.playCount;
            final int nextCount = playcount + 1;
            //保存视频播放次数
            VideoCountStore.getInstance(getActivity().getApplicationContext()).saveCount(shareConfig.videoId, nextCount);
        }
    }

    private void shareVideo() {
        // When authorized, finishes at once with success; otherwise it starts authorization and
        // returns without any result.
        if (isDouyinAuthorized()) {
            finishWithResult(true, new ShareResult());
        } else {
            startDouyinAuth();
        }
    }

    private void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        DouyinAuthHelper.getInstance().authorize(getActivity(), new DouyinAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // The token goes to the inherited loginManager together with the inherited handler
                // and the Douyin login type.
                loginManager.loginWithToken(handler, accessToken, LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String errorInfo) {
                EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtils.showToast(getActivity(), errorInfo);
            }
        });
    }

    private void finishWithResult(boolean success, ShareResult error) {
        Activity activity = getActivity();
        // Does nothing when the activity is gone or already finishing, so a second call after
        // finish is ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        // Success and failure both return RESULT_OK and differ only in result_code. error is read
        // only on failure, so a success caller may pass any ShareResult.
        if (success) {
            data.putExtra("result_code", "dy_share_success");
        } else {
            data.putExtra("result_code", "dy_share_fail");
            data.putExtra("error_msg", error.getMessage());
            data.putExtra("error_code", error.getCode());
        }
        data.putExtra("video_id", videoId);
        data.putExtra("path", this.videoPath);
        data.putExtra("type", this.type);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, without finishing or setting a result.
        return true;
    }

    public static HiQVideoPreviewFragment newInstance(int type, GameSDKOption.VideoShareConfig config) {
        Bundle data = new Bundle();
        HiQVideoPreviewFragment fragment = new HiQVideoPreviewFragment();
        // Uses the same hq_video and type keys that onCreate reads back.
        data.putParcelable("hq_video", config);
        data.putInt("type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without an object, or arriving after the activity is gone, are dropped. Code 10
        // logs success and shares again, code 11 logs the LoginResult's error code and toasts its
        // message, and other codes are ignored.
        if (msg.obj == null || getActivity() == null) {
            return;
        }
        if (msg.what == 10) {
            if (msg.obj instanceof LoginResult) {
                EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "success");
                shareVideo();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof LoginResult) {
                LoginResult errorPayload = (LoginResult) msg.obj;
                EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", errorPayload.errorCode);
                ToastUtils.showToast(getActivity(), errorPayload.errorMsg);
            }
        }
    }
}
