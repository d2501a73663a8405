/*
 * Sets up a MediaRecorder that encodes H.264 at 30 frames per second into an MPEG-4 file. The
 * projection mirrors the screen onto the recorder's input surface through a virtual display.
 * mediaRecorder is set only once recording has begun, so isRecording() and stop() treat a null
 * recorder as nothing running. stop() tears down the recorder, the display and the projection, and
 * returns the path given to start().
 */
package com.ss.union.sdk.videoshare.recorder;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Records the screen that the projection mirrors into an MP4 file.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Recorder {
    private MediaProjection projection;
    private volatile MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String path;

    public void start(MediaProjection projection, String path, int width, int height, int dpi) throws IOException {
        this.projection = projection;
        this.path = path;
        // The setters follow MediaRecorder's required order: the source before the output format,
        // the format before the encoder and size, and prepare() before the surface is read.
        MediaRecorder recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        // The bit rate is five bits per pixel each second: 1280 by 720 gives 4,608,000.
        recorder.setVideoEncodingBitRate(5 * width * height);
        recorder.setOutputFile(path);
        recorder.prepare();
        // From Android 14 a capture needs a callback registered before its display is made.
        projection.registerCallback(new MediaProjection.Callback() {
        }, new Handler(Looper.getMainLooper()));
        virtualDisplay = projection.createVirtualDisplay("screen_record", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        // Assigned only after start() succeeds, so a failure anywhere above leaves isRecording()
        // false and stop() returning null.
        mediaRecorder = recorder;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /** Ends the recording and returns its file, or null when none was running. */
    public String stop() {
        if (mediaRecorder == null) {
            return null;
        }
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        projection.stop();
        return path;
    }
}
