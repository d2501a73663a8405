/*
 * Runs the screen-capture consent flow for recording. Once attached, it checks storage read and
 * write permissions on Android 6.0 and later and asks for them if either is missing. It then
 * launches the system screen-capture dialog. A granted capture goes either to
 * RecordMediaProjectService as extras or, as a MediaProjection, to ShareManager, and the host
 * activity is finished. Each failure is wrapped in a RecordError, posted to ShareManager's handler
 * as MSG_RECORD_RESULT, and then also finishes the activity.
 */
package com.ss.union.sdk.videoshare.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.gamecommon.app.AbsFragment;
import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.error.RecordError;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

public class ScreenRecordFragment extends AbsFragment implements ActivityBackHelper.OnBackPressListener {
    /**
     * The permission request and the capture activity both use this code; they come back through
     * different callbacks, so one value serves both.
     */
    private static final int REQUEST_CODE = 10;

    private static final int MSG_RECORD_RESULT = 1001;

    /**
     * These are the error codes carried by RecordError: no activity resolves the capture intent, a
     * storage permission was refused, or the capture dialog returned anything but success.
     */
    private static final int ERROR_CAPTURE_UNSUPPORTED = -2001;
    private static final int ERROR_PERMISSION_DENIED = -2003;
    private static final int ERROR_CANCELED = -1004;

    private Activity activity;
    private MediaProjectionManager mediaProjectionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission check, the capture start and finishActivity all read this field, so a
        // null activity stops the flow here and no result is sent.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        mediaProjectionManager = (MediaProjectionManager) activity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        checkPermissionsAndStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void checkPermissionsAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission gives 0 when granted and -1 when denied, so the sum is 0 only
            // when both are granted; granted plus denied gives -1 and triggers the request.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) + activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
            else {
                startScreenCapture();
            }
        }
        else {
            startScreenCapture();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {
        if (mediaProjectionManager == null) {
            return;
        }

        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        // Resolving the intent first avoids an ActivityNotFoundException on a device with no
        // capture screen; the caller gets ERROR_CAPTURE_UNSUPPORTED instead.
        if (activity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(captureIntent, REQUEST_CODE);
        }
        else {
            sendErrorResult(ERROR_CAPTURE_UNSUPPORTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Both permissions were requested together, so both entries must say granted; an empty
            // or short result, which Android gives when the request is interrupted, counts as
            // denied.
            if (grantResults == null || grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                sendErrorResult(ERROR_PERMISSION_DENIED);
                return;
            }
            startScreenCapture();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The service path is taken only when both the device and the app's target SDK are
            // Android 10 or later; the projection token travels as the "code" and "data" extras. A
            // result under another request code falls to the else branch and is reported as
            // canceled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                // Android 10及以上，且当前应用 targetSDK版本 >= 10 走 RecordMediaProjectService
                Intent intent = new Intent(activity, RecordMediaProjectService.class);
                intent.putExtra("code", resultCode);
                intent.putExtra("data", data);
                activity.startService(intent);
            }
            else {
                // Android 10以下或当前应用 targetSDK版本 < 10
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                ShareManager.getInstance().startRecording(mediaProjection);
            }
            finishActivity();
        }
        else {
            sendErrorResult(ERROR_CANCELED);
        }
    }

    private void finishActivity() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    private void sendErrorResult(int errorCode) {
        MessageHandler handler = ShareManager.getInstance().getHandler();
        // With no handler, the error is dropped and the activity stays open, because
        // finishActivity runs only after a message is posted.
        if (handler == null) {
            return;
        }
        RecordError result = new RecordError();
        result.setErrorCode(errorCode);
        Message message = handler.obtainMessage(MSG_RECORD_RESULT);
        message.obj = result;
        handler.sendMessage(message);
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
