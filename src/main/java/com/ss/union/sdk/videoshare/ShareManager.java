/*
 * Process-wide holder for the current screen-recording share: a ScreenRecorder that starts the
 * capture and a ShareSession that owns the Recorder and Uploader. Calls are expected in the order
 * start, startRecording with the granted projection, then stopRecording. start drops any earlier
 * session first. stopRecording stops the recorder before the session is released, because release
 * nulls the recorder and uploader.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.sdk.videoshare.recorder.RecordCallback;
import com.ss.union.sdk.videoshare.recorder.Recorder;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.uploader.Uploader;

public class ShareManager implements MessageHandler.Callback {
    public static final String TAG = "c";
    private static ShareManager instance;
    private ScreenRecorder screenRecorder;
    private ShareSession session;
    private MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);

    private ShareManager() {
    }

    /**
     * Lazily created singleton; the check is repeated inside the lock so two threads entering
     * together create only one.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public MessageHandler getHandler() {
        // Returns null before start and once the recorder has released itself.
        if (screenRecorder != null) {
            return screenRecorder.getHandler();
        }
        return null;
    }

    /** A new share: its recorder and session, ready for the screen-capture consent. */
    public void start(Activity activity, RecordCallback callback) {
        release();
        screenRecorder = new ScreenRecorder(activity, callback);
        // The session keeps the application context, which stopRecording later uses to stop the
        // capture service.
        session = new ShareSession(activity.getApplicationContext(), new Recorder(), new Uploader());
    }

    /**
     * Ends the recording and returns its file, or null when nothing was recorded. The recorder,
     * the capture service and the session are let go.
     */
    public String stopRecording() {
        Recorder recorder = getRecorder();
        // stop must run before release, which clears the session's recorder.
        String path = recorder == null ? null : recorder.stop();
        if (screenRecorder != null) {
            // Releasing the recorder also calls reset, so screenRecorder is null from here on.
            screenRecorder.release();
        }
        if (session != null) {
            // Uses the session's context, so it has to happen before release drops the session.
            session.getContext().stopService(new Intent(session.getContext(), RecordMediaProjectService.class));
        }
        release();
        return path;
    }

    public void startRecording(MediaProjection mediaProjection) {
        // Requires start first; screenRecorder is null before it and after the recorder has
        // released itself.
        screenRecorder.startRecording(mediaProjection);
    }

    /**
     * Called from ScreenRecorder.release to drop the finished recorder.
     */
    void reset() {
        screenRecorder = null;
    }

    public Recorder getRecorder() {
        // Returns null before start and after release or stopRecording.
        if (session == null) {
            return null;
        }
        return session.getRecorder();
    }

    public Uploader getUploader() {
        if (session == null) {
            return null;
        }
        return session.getUploader();
    }

    public void release() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
    }
}
