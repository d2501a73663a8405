/*
 * Shows a finished screen recording in a preview screen where the user can close it or share it,
 * and hands the outcome back to the hosting activity as its result. Arguments from newInstance
 * give the file path and a type. onCreateView builds the player and sizes it once its height is
 * known, and onViewCreated loads the cover and starts playback. The share button may copy the
 * file, checks the network, and then either finishes or first runs Douyin authorization; after a
 * successful login handleMessage calls share again, which then finishes with success. Both exits,
 * close and share, go through finishWithResult, which sends the path and type back.
 */
package com.ss.union.sdk.video.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.entity.LoginResult;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.sdk.login.DouyinAuthHelper;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerLayout;
import com.ss.union.sdk.video.VideoPlaybackManager;
import com.ss.union.sdk.videoshare.ScreenRecorder;
import com.ss.union.sdk.videoshare.info.VideoInfoCache;
import com.ss.union.sdk.videoshare.result.ShareResult;
import com.ss.union.sdk.videoshare.service.RecordFilePath;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends AbsMobileFragment implements ActivityBackHelper.OnBackPressListener {
    VideoPlayer videoPlayer;
    VideoPlayerLayout playerController;

    LinearLayout shareLayout;

    ImageView closeView;

    String videoPath;
    /**
     * Screen orientation captured in onCreate; the layout listener picks a 9:16 or 16:9 width from
     * it.
     */
    int orientation;

    Bitmap thumbnail;

    boolean configChanged;
    /**
     * Type from the arguments, passed back unchanged in every result intent.
     */
    int previewType;

    private boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        int orientation = getResources().getConfiguration().orientation;
        this.orientation = orientation;
        if (arguments != null) {
            previewType = arguments.getInt("type");
            // newInstance never puts "config_change", so getBoolean falls back to false and the
            // window-show event is logged; only a caller that sets the flag skips it.
            configChanged = arguments.getBoolean("config_change");
            // 旋转屏幕重走该方法，设置为true，避免上传统计数据
            if (!configChanged) {
                EventLogger.logEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }
            // Path of the recording to preview; a share click may later replace it with the path
            // of a copy.
            videoPath = arguments.getString("path");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        View view = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_video_preview"), container, false);
        videoPlayer = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "video_player"));
        // Runs after a layout pass, when the player has a real height to derive its width from.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Removing itself first keeps the listener from running again on the layout
                    // pass that the width change below triggers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();

                    // 按 9:16（竖屏）或 16:9（横屏）由高度计算宽度
                    int widthHeight = videoPlayer.getHeight();
                    // Example: a height of 1600 px in portrait gives 1600*9/16 = 900 px, and a
                    // height of 900 px in landscape gives 900*16/9 = 1600 px; the int cast
                    // truncates any fraction.
                    int actual_width;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        actual_width = (int) (widthHeight * 9f / 16f);
                    } else {
                        actual_width = (int) (widthHeight * 16f / 9f);
                    }
                    layoutParams.width = actual_width;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" +actual_width );
                    // The share bar gets the same width so it lines up with the video.
                    if (shareLayout != null) {
                        ViewGroup.LayoutParams shareLayoutParams = shareLayout.getLayoutParams();
                        shareLayoutParams.width = actual_width;
                        shareLayout.setLayoutParams(shareLayoutParams);
                    }

                    videoPlayer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeView = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "image_close"));
        shareLayout = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "share"));
        // The controller is created here because loadThumbnail in onViewCreated writes the cover
        // into it.
        playerController = new VideoPlayerLayout(getActivity());
        videoPlayer.setController(playerController);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs playerController from onCreateView and videoPath from onCreate.
        loadThumbnail();

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 极简模式，拷贝录屏文件
                if (ScreenRecorder.isLightFlavor(videoPath)) {
                    if (checkStoragePermission(getActivity())) {
                        copyVideoToCache();
                    }
                }

                EventLogger.logEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                // Without network the share stops here with a toast and the preview stays open.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), "请连接网络后再分享");
                    return;
                }
                share();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                // Closing reports a failure with code -2 and the cancel message, together with the
                // current path.
                finishWithResult(false, new ShareResult(-2, "您已取消分享"));
            }
        });

        // Playback begins as soon as the views exist, before any share click can change videoPath.
        videoPlayer.setVideoPath(videoPath, null);
        videoPlayer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the shared playback manager that a preview is visible; onStop sends the matching
        // stop call.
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
        isDestroyed = false;
    }

    //检验存储权限
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean checkStoragePermission(Activity activity) {
        // Both read and write external storage must be granted; either one missing makes the share
        // skip the copy.
        boolean isReadStoragePermission = DensityUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return isReadStoragePermission && DensityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Copies the recording to a share path of its own, which the share then returns, so that the
     * next recording does not overwrite it. Failures are only printed and keep the original path,
     * and both streams are closed even when opening the other one failed.
     */
    private void copyVideoToCache() {
        String cachePath = RecordFilePath.createTimestampedRecordPath();
        okio.BufferedSource videoInput = null;
        okio.BufferedSink videoOutput = null;

        try {
            File outputFile = new File(cachePath);
            videoInput = okio.Okio.buffer(okio.Okio.source(new File(videoPath)));
            videoOutput = okio.Okio.buffer(okio.Okio.sink(outputFile));
            videoOutput.writeAll(videoInput);
            // Closing the sink here flushes the copy before videoPath is switched; if anything
            // throws first, videoPath keeps the original file.
            videoOutput.close();
            videoPath = cachePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videoOutput != null) {
                try {
                    videoOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (videoInput != null) {
                try {
                    videoInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    // 加载封面
    private void loadThumbnail() {
        // A null or empty path skips the cover and leaves the controller without a thumbnail.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        thumbnail = VideoInfoCache.getVideoInfo(videoPath).thumbnail;
        if (thumbnail != null) {
            playerController.setThumbnail(thumbnail);
        }
    }

    /**
     * If Douyin is already authorized the preview finishes with success at once; otherwise
     * authorization runs first, and handleMessage calls this again after a successful login.
     */
    private void share() {
        if (isDouyinAuthorized()) {
            finishWithResult(true, new ShareResult());
        } else {
            authorizeDouyin();
        }
    }

    private void authorizeDouyin() {
        EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        DouyinAuthHelper.getInstance().authorize(getActivity(), new DouyinAuthHelper.AuthCallback() {
            @Override
            public void onSuccess(String obj) {
                // The token from a successful authorization is used to log in with the Douyin
                // login type, passing the fragment's handler; the preview stays open meanwhile.
                loginManager.loginWithToken(handler, obj, LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String message) {
                // A failed authorization only logs the code and shows its message, so the user can
                // press share again.
                EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    // 分享结束结果
    private void finishWithResult(boolean isSuccess, ShareResult result) {
        Activity activity = getActivity();
        // No result is set when the activity is gone or already finishing, so a second click after
        // the first finish does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // Success and failure both use RESULT_OK; the outcome is told apart by the "result_code"
        // extra, and the error message and code are added only on failure.
        if (isSuccess) {
            intent.putExtra("result_code", "dy_share_success");
        } else {
            intent.putExtra("result_code", "dy_share_fail");
            intent.putExtra("error_msg", result.getMessage());
            intent.putExtra("error_code", result.getCode());
        }
        // The path may be the timestamped copy made by copyVideoToCache, so the caller receives
        // the file that was actually shared.
        intent.putExtra("path", videoPath);
        intent.putExtra("type", previewType);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Builds the preview with the recording path and a type that is echoed back in the result;
     * "config_change" is left unset.
     */
    public static VideoPreviewFragment newInstance(String path, int type) {
        Bundle args = new Bundle();
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        args.putString("path", path);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");
        // A message without an object is ignored whatever its code.
        if (msg.obj == null) {
            return;
        }
        // Code 10 with a LoginResult logs success and calls share again, which now finds the
        // authorization and finishes with success.
        if (msg.what == 10) { // 授权成功再分享一次
            if (msg.obj instanceof LoginResult) {
                EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                share();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof LoginResult) {
                LoginResult user = (LoginResult) msg.obj;
                EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", user.errorCode);
                ToastUtils.showToast(getActivity(), user.errorMsg);
            }
        }
    }

    /** Back is consumed: the preview ends only by close or share, which tell the game. */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean isPreviewable() {
        return true;
    }
}
