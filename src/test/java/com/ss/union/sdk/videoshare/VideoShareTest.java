/*
 * Exercises screen recording and video sharing end to end. The record page asks for storage
 * permission and the device's capture consent, the recording service writes a file, and the
 * preview page plays it and shares it. The recorded clip or a server video then reaches the
 * backend. Both listeners append to answers, as "code message" or "shared", and startRecord clears
 * answers so each check sees one attempt. setUp logs a visitor in and registers free storage
 * before every test.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.view.View;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.listener.ShareListener;
import com.ss.union.sdk.videoshare.listener.UploadListener;
import com.ss.union.sdk.videoshare.result.ShareResult;
import com.ss.union.sdk.videoshare.service.RecordFilePath;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.view;

@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {
    /**
     * The bytes written as the recording and served as server videos, compared with what the
     * backend receives.
     */
    private static final byte[] CLIP = "a recorded clip".getBytes(StandardCharsets.UTF_8);
    private Sdk sdk;
    private Application app;
    private final List<String> answers = new ArrayList<>();
    private final ShareListener shareListener = new ShareListener() {
        @Override
        public void onSuccess(ShareResult result) {
            answers.add(result.getCode() + " " + result.getMessage());
        }

        @Override
        public void onFail(ShareResult result) {
            answers.add(result.getCode() + " " + result.getMessage());
        }
    };
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onSuccess() {
            answers.add("shared");
        }

        @Override
        public void onFail(int code, String message) {
            answers.add(code + " " + message);
        }
    };

    /** A visitor is logged in on a device with free storage. */
    @Before
    public void setUp() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        app = RuntimeEnvironment.getApplication();
        // This registers 100000 blocks with 50000 free and available, enough to record. The
        // failures test lowers it to 2000 to trigger the low-storage error.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The device's consent screen for screen capture exists. */
    private Intent consentScreen() {
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Registering the activity makes the capture intent resolvable. Without it the SDK answers
        // -2001, as the failures test shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(capture.getComponent());
        return capture;
    }

    /** What the consent screen returns when the player agrees: the system's projection token. */
    private static Intent projectionGrant() throws Exception {
        // IMediaProjection is a hidden interface, so it is loaded by name and implemented with a
        // dynamic proxy.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            // asBinder returns the shared Binder. Every other method returns a default for its
            // return type: true, 0, 0L or null.
            return returns == boolean.class ? (Object) true : returns == int.class ? (Object) 0 : returns == long.class ? (Object) 0L : null;
        });
        // attachInterface makes the Binder's queryLocalInterface for that name return the proxy,
        // so the token resolves within the process.
        binder.attachInterface((IInterface) projection, type.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    private ActivityController<MobileActivity> startRecord() throws Exception {
        answers.clear();
        GameActivity game = sdk.game.get();
        game.sdk().startScreenRecord(game, shareListener);
        return sdk.screen();
    }

    private void answerConsent(ActivityController<MobileActivity> record, int resultCode, Intent data) {
        // Takes the consent intent the record page started for a result and feeds back the given
        // code and data. It then idles so the result callback runs.
        ShadowActivity.IntentForResult consent = shadowOf(record.get()).getNextStartedActivityForResult();
        shadowOf(record.get()).receiveResult(consent.intent, resultCode, data);
        sdk.idle();
    }

    /** The player shares from the preview: the platform authorizes once, then the preview returns. */
    private void share(ActivityController<MobileActivity> preview) throws Exception {
        // The thumbnail is hidden once playback starts, and sharing is done only after that.
        Host.waitFor("playing", () -> view(preview, "thumbnail").getVisibility() == View.GONE);
        view(preview, "share").performClick();
        // The preview finishes after the platform's authorization, and returnResult hands its
        // result back to the game.
        Host.waitFor("shared", () -> preview.get().isFinishing());
        sdk.returnResult(preview);
    }

    @Test
    public void aRecordingIsPreviewedSharedAndUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        consentScreen();
        ActivityController<MobileActivity> record = startRecord();
        answerConsent(record, Activity.RESULT_OK, projectionGrant());
        assertTrue(record.get().isFinishing());
        // Robolectric only records started services, so the recording service is built and started
        // by hand from that intent.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RecordMediaProjectService.class, service).create().startCommand(0, 1);
        // The recording starts 100 ms after the capture was granted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Host.waitFor("recording", () -> ShareManager.getInstance().getRecorder() != null
                && ShareManager.getInstance().getRecorder().isRecording());
        // The device's encoder writes the clip to the recorder's file.
        Files.write(new File(RecordFilePath.getRecordFilePath()).toPath(), CLIP);

        GameActivity game = sdk.game.get();
        // Registering a 3000 ms clip for the file's URI lets the shadow media player prepare and
        // play it in the preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.parse(RecordFilePath.getRecordFilePath()), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        game.sdk().stopScreenRecord(game);
        share(sdk.screen());

        // Code 0 with the uploading message reaches the share listener, and the upload then
        // completes in the background.
        assertEquals("[0 视频上传中，无需等待]", answers.toString());
        Host.waitFor("upload", () -> sdk.backend.shared.size() == 1);
        // The backend keys uploads by the shared id, and the stored bytes must equal the clip.
        assertArrayEquals(CLIP, sdk.backend.uploads.get(sdk.backend.shared.get(0)));
    }

    @Test
    public void recordingFailuresReachTheListenerWithTheirCodes() throws Exception {
        ActivityController<MobileActivity> record = startRecord();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertTrue(Arrays.asList(permissions).containsAll(Arrays.asList(shadowOf(record.get()).getLastRequestedPermission().requestedPermissions)));
        // Request code 10 with write granted and read denied; a partial grant is enough for -2003.
        record.get().onRequestPermissionsResult(10, permissions, new int[]{0, -1});
        sdk.idle();
        assertEquals("[-2003 未获得存储权限，无法录屏]", answers.toString());

        shadowOf(app).grantPermissions(permissions);
        startRecord();
        // Permissions are granted now, but nothing handles the capture intent yet, so recording
        // fails with -2001.
        sdk.idle();
        assertEquals("[-2001 当前设备不支持录屏]", answers.toString());

        consentScreen();
        // Cancelling the consent screen gives -1004.
        answerConsent(startRecord(), Activity.RESULT_CANCELED, null);
        assertEquals("[-1004 您已取消录屏]", answers.toString());

        // Free space drops to 2000 blocks, so after consent and the service start the listener
        // gets -2006.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 2000, 2000);
        answerConsent(startRecord(), Activity.RESULT_OK, projectionGrant());
        Robolectric.buildService(RecordMediaProjectService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        sdk.idle();
        assertEquals("[-2006 存储空间不足，无法录屏]", answers.toString());
    }

    private GameSDKOption.VideoShareConfig serverVideo(int id) {
        // Each video id gets its own served path holding the clip bytes.
        String path = "/files/video" + id + ".mp4";
        sdk.backend.files.put(path, CLIP);
        GameSDKOption.VideoShareConfig video = new GameSDKOption.VideoShareConfig();
        video.videoId = id;
        video.videoPath = sdk.backend.baseUrl() + path;
        video.coverUrl = sdk.backend.baseUrl() + "/files/cover" + id + ".png";
        video.playCount = 3;
        // Media info registered for the remote URL lets the preview play the streamed video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.videoPath), null),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return video;
    }

    @Test
    public void aServerVideoIsSharedAndARefusalGivesTheServersCode() throws Exception {
        // Only video id 7 is known to the backend. Id 8 is refused, and the server's code 30001
        // reaches the upload listener.
        sdk.backend.videos.add("7");
        GameActivity game = sdk.game.get();
        game.sdk().shareVideo(game, serverVideo(7), uploadListener);
        share(sdk.screen());
        Host.waitFor("answer", () -> !answers.isEmpty());
        assertEquals("[shared]", answers.toString());
        assertEquals(Arrays.asList("7"), sdk.backend.shared);

        answers.clear();
        game.sdk().shareVideo(game, serverVideo(8), uploadListener);
        share(sdk.screen());
        Host.waitFor("answer", () -> !answers.isEmpty());
        assertEquals("[30001 视频不存在]", answers.toString());
    }
}
