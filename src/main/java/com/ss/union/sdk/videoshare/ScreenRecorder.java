/*
 * Starts a screen recording from a MediaProjection on a background thread and reports failures to
 * the caller on the main thread. The constructor creates a main-thread handler and a handler on a
 * new "screen_record" thread, and both dispatch to handleMessage. Message 102 starts the session
 * recorder, and message 1001, carrying a RecordError, reports a failure. Each failure path ends in
 * notifyFailure, which calls back, shows a toast and logs the code, then releases this recorder
 * and clears ShareManager's reference to it.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.videoshare.error.RecordError;
import com.ss.union.sdk.videoshare.recorder.RecordCallback;
import com.ss.union.sdk.videoshare.service.RecordFilePath;


public class ScreenRecorder implements MessageHandler.Callback {
    public static final SdkFlavor SDK_FLAVOR = SdkFlavor.LIGHT;
    private Activity activity;
    private RecordCallback recordCallback;
    /**
     * One RecordError is reused; its code is overwritten before each local failure.
     */
    private RecordError error;
    private MessageHandler mainHandler;
    private Handler handler;

    /** Failures reach the callback on the main thread; the recording starts on its own thread. */
    ScreenRecorder(Activity activity, RecordCallback recordCallback) {
        this.activity = activity;
        this.recordCallback = recordCallback;
        this.error = new RecordError();
        this.mainHandler = new MessageHandler(Looper.getMainLooper(), this);
        HandlerThread thread = new HandlerThread("screen_record");
        thread.start();
        this.handler = new MessageHandler(thread.getLooper(), this);
    }

    void startRecording(MediaProjection mediaProjection) {
        // 开始录屏
        EventLogger.logDebugEvent("record", "start", null);
        // Too little free storage fails at once with -2006, and no start message is queued.
        if (DensityUtils.getAvailableStorage() <= 10) {
            error.setErrorCode(-2006);
            notifyFailure(error);
            return;
        }

        // The projection travels as the message object, and the start runs on the worker thread
        // after a 100 ms delay rather than on the caller's thread.
        Message message = handler.obtainMessage(102);
        message.obj = mediaProjection;
        handler.sendMessageDelayed(message, 100L);
    }

    /**
     * True only when the path is exactly the fixed recording path from RecordFilePath; a null path
     * gives false.
     */
    public static boolean isLightFlavor(String filePath) {
        return RecordFilePath.getRecordFilePath().equals(filePath);
    }

    /**
     * A message 1001 sent through this handler is handled on the main thread.
     */
    public MessageHandler getHandler() {
        return mainHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                RecordError error = (RecordError) msg.obj;
                notifyFailure(error);
                break;
            }
            case 102: {
                try {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // Records at the full screen size and density to the fixed record path; if
                    // ShareManager has no session, getRecorder returns null and the call throws
                    // into the catch below.
                    ShareManager.getInstance().getRecorder().start((MediaProjection) msg.obj,
                            RecordFilePath.getRecordFilePath(), metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
                    logEvent("recording");
                } catch (Exception e) {
                    logEvent("start failed: " + e);
                    // Any exception while starting is reported as -2001.
                    error.setErrorCode(-2001);
                    notifyFailure(error);
                }
                break;
            }
        }
    }

    private void reportErrorCode(int errorCode) {
        EventLogger.logEvent("Light_GAME", "screen_record", "screen_record_error", errorCode);
    }

    private void notifyFailure(RecordError error) {
        logEvent("onFail()," + "errNo:" + error.getErrorCode() + ",errMsg:" + error.getErrorMessage());
        // Posting keeps the callback, the toast and release on the main thread even when the
        // failure came from the worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                recordCallback.onRecordFailed(error);
                ToastUtils.showToast(activity, error.getErrorMessage());
                reportErrorCode(error.getErrorCode());
                // 异常释放资源
                release();
            }
        });
    }

    private void logEvent(String msg) {
        DebugLogger.log("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    public void release() {
        logEvent("release");
        activity = null;
        recordCallback = null;
        //移除handler所有消息
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // Drops ShareManager's reference, so ShareManager.getHandler returns null afterwards.
        ShareManager.getInstance().reset();
    }

    public enum SdkFlavor {
        LIGHT, UNION
    }

}
