/*
 * Holds one share's Recorder, Uploader and application context, plus a receiver slot that release
 * unregisters. ShareManager creates it in start and reads the recorder, uploader and context
 * through the package-private getters until it releases it.
 */
package com.ss.union.sdk.videoshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.videoshare.recorder.Recorder;
import com.ss.union.sdk.videoshare.uploader.Uploader;

public class ShareSession {

    private Recorder recorder;
    private Uploader uploader;
    private Context context;

    private BroadcastReceiver shareReceiver;

    ShareSession(Context context, Recorder recorder, Uploader uploader) {
        this.context = context;
        this.recorder = recorder;
        this.uploader = uploader;
    }

    Context getContext() {
        return context;
    }

    private void unregisterShareReceiver() {
        // Any failure to unregister is only logged, so release still goes on to clear the recorder
        // and uploader.
        try {
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            DebugLogger.log("LightGameLog", "fun_dy_share 抖音分享",
                    "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    Uploader getUploader() {
        return uploader;
    }

    Recorder getRecorder() {
        return recorder;
    }

    /**
     * After this the recorder and uploader getters return null.
     */
    public void release() {
        unregisterShareReceiver();
        this.recorder = null;
        this.uploader = null;
    }

}
