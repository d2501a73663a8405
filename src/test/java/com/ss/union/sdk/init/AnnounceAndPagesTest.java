/*
 * Checks what the SDK opens and shows: announcements and their shown record, manifest entries for
 * the screens it starts, an update announce queuing a download, its browser page with error
 * recovery, the server-driven privacy popup, and permission results. Robolectric only records
 * started activities without launching them. So nextStarted pulls the matching intent from the
 * application's started-activity queue, and the tests build the activity from it themselves. Each
 * test creates the Sdk harness and sets up the backend before start, and tearDown stops it.
 */
package com.ss.union.sdk.init;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.PermissionCallback;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.common.record.AnnounceRecordStore;

import game.GameActivity;
import game.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnounceAndPagesTest {
    private Sdk sdk;

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static Intent nextStarted(Class<?> type) throws Exception {
        // A page of -1 matches a MobileActivity of any type.
        return nextStarted(type, -1);
    }

    /** The next activity of the type started (a MobileActivity of the page type, when given). */
    private static Intent nextStarted(Class<?> type, int page) throws Exception {
        // The one-element array lets the lambda hand the matching intent back out to the caller.
        Intent[] found = new Intent[1];
        Host.waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // Non-matching intents taken off the queue are dropped for good. The loop drains until
            // it finds a match or the queue is empty, and waitFor then retries.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // The null check skips intents without an explicit component, which cannot match
                // any class name.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())
                        && (page < 0 || intent.getIntExtra("type", 0) == page)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static View view(android.app.Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getInstance().getResourceId("id", id));
    }

    @Test
    public void announcesShowOnceAndAreRecorded() throws Exception {
        sdk = new Sdk();
        // The two announces differ in id and rate. Both are expected on one announce page and both
        // must be recorded as shown.
        sdk.backend.announces.add(new JSONObject().put("id", 1).put("rate", 1).put("type", 1).put("title", "daily"));
        sdk.backend.announces.add(new JSONObject().put("id", 2).put("rate", 2).put("type", 1).put("title", "once"));
        sdk.start(2);
        ActivityController<MobileActivity> page = Robolectric.buildActivity(MobileActivity.class, nextStarted(MobileActivity.class, MobileActivity.TYPE_ANNOUNCE)).setup();
        // With two announces queued, one close click is needed for each before the page finishes.
        for (int i = 0; i < 2; i++) {
            view(page.get(), "lg_announce_close").performClick();
        }
        assertTrue(page.get().isFinishing());
        // getShowTime is positive only for an announce recorded as shown.
        assertTrue(AnnounceRecordStore.getInstance(page.get()).getShowTime("1") > 0);
        assertTrue(AnnounceRecordStore.getInstance(page.get()).getShowTime("2") > 0);

        // On restart the announce list is still fetched (the second request), but neither recorded
        // announce may open again. The loop drains every started intent and fails on any announce
        // page.
        sdk.restart(2);
        Host.waitFor("announce request", () -> sdk.backend.count("/game_sdk/announce") == 2);
        sdk.idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(intent.getIntExtra("type", 0) == MobileActivity.TYPE_ANNOUNCE);
        }
    }

    @Test
    public void theScreensTheSdkOpensAreDeclaredInItsManifest() throws Exception {
        // With checking on, Robolectric throws when an activity not declared in the manifest is
        // started, so each start below passes only for a declared screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        sdk = new Sdk();
        backend.BackendServer.Account player = sdk.backend.addAccount("cloud_phone", "13800138000", "老玩家");
        player.realNameValid = true;
        player.adult = true;
        sdk.start(2);
        ActivityController<MobileActivity> login = sdk.screen();
        assertEquals(MobileActivity.TYPE_LOGIN, login.get().getIntent().getIntExtra("type", 0));
        sdk.smsLogin(login, "13800138000");
        Host.waitFor("logged in", () -> login.get().isFinishing());
        sdk.returnResult(login);
        GameActivity game = sdk.game.get();
        // Paying opens a MobileActivity of the pay type, checked through the next screen the
        // harness builds.
        game.sdk().pay(game, "coin_pack_300", "300 金币", 1200, (code, msg) -> { });
        assertEquals(MobileActivity.TYPE_PAY, sdk.screen().get().getIntent().getIntExtra("type", 0));
        // The permission request and the help page both start InitActivity, so each nextStarted
        // call proves one more start succeeded.
        sdk.core().requestPermissions(new String[]{Manifest.permission.CAMERA}, (denied, deniedForever) -> { });
        nextStarted(InitActivity.class);
        com.ss.union.sdk.article.base.util.AppUtil.openUrl(sdk.backend.baseUrl() + "/files/page.html", "帮助", game, false);
        nextStarted(InitActivity.class);
        Intent record = new Intent(game, com.ss.union.sdk.videoshare.service.RecordMediaProjectService.class);
        // Resolving the recording service proves it is declared. Its foreground type must be media
        // projection, which screen capture needs.
        assertEquals(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
                game.getPackageManager().resolveService(record, 0).serviceInfo.getForegroundServiceType());
    }

    @Test
    public void anUpdateAnnounceDownloadsItsFileToTheDownloadFolder() throws Exception {
        sdk = new Sdk();
        // Granting write permission and mounting external storage lets the download target the
        // public Download folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The backend serves these bytes at the path the update announce links to.
        sdk.backend.files.put("/files/game-2.0.apk", "package".getBytes(StandardCharsets.UTF_8));
        sdk.backend.announces.add(new JSONObject().put("id", 7).put("rate", 2).put("type", AnnounceInfo.AnnounceType.UPDATE_VERSION.code)
                .put("title", "update").put("url", sdk.backend.baseUrl() + "/files/game-2.0.apk"));
        sdk.start(2);
        ActivityController<MobileActivity> page = Robolectric.buildActivity(MobileActivity.class, nextStarted(MobileActivity.class, MobileActivity.TYPE_ANNOUNCE)).setup();
        // The announce's action button is what queues the download.
        view(page.get(), "lg_announce_action").performClick();
        DownloadManager manager = (DownloadManager) page.get().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        Host.waitFor("download queued", () -> shadow.getRequestCount() == 1);
        // This takes whichever of the first two request slots the shadow holds the request in.
        DownloadManager.Request request = shadow.getRequest(0) != null ? shadow.getRequest(0) : shadow.getRequest(1);
        String destination = shadowOf(request).getDestination().getPath();
        // The file is saved under the URL's last path segment, game-2.0.apk, inside Download on
        // external storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Download/game-2.0.apk", destination);
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
    }

    @Test
    public void theSdkBrowserLoadsAPageAndRecoversFromAnError() throws Exception {
        sdk = new Sdk().start(2);
        String url = sdk.backend.baseUrl() + "/files/page.html";
        // Opening a URL with the game activity as context starts InitActivity, which hosts the
        // SDK's web view.
        com.ss.union.sdk.article.base.util.AppUtil.openUrl(url, "帮助", sdk.game.get(), false);
        ActivityController<InitActivity> browser = Robolectric.buildActivity(InitActivity.class, nextStarted(InitActivity.class)).setup();
        WebView web = (WebView) view(browser.get(), "ss_webview");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The client's error callback is invoked directly with a main-frame request, as if the
        // load had failed. The anonymous request and error return fixed values.
        shadow.getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "failed"; }
        });
        // A main-frame error shows the failure layout.
        assertEquals(View.VISIBLE, view(browser.get(), "ll_loading_fail").getVisibility());
        // A new page start and finish, here the same URL with a fragment, must hide the failure
        // layout and show the web view again.
        shadow.getWebViewClient().onPageStarted(web, url + "#next", null);
        shadow.getWebViewClient().onPageFinished(web, url + "#next");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(browser.get(), "ll_loading_fail").getVisibility());
    }

    private android.app.DialogFragment popup() {
        // The SDK's dialogs are looked up by the tag lg_main_dialog, and this gives null when none
        // is attached.
        return (android.app.DialogFragment) sdk.game.get().getFragmentManager().findFragmentByTag("lg_main_dialog");
    }

    @Test
    public void thePrivacyPopupShowsTheGamesDetailsWhenTheServerAsksForIt() throws Exception {
        sdk = new Sdk();
        sdk.backend.setting("use_privacy_popup", true);
        sdk.start(2);
        Host.waitFor("popup", () -> popup() != null);
        String text = ((android.widget.TextView) popup().getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_common_dialog_description"))).getText().toString();
        // The description must hold the game's name, company, address and both dates supplied by
        // the backend.
        assertTrue(text, text.contains("Demo Game") && text.contains("Demo Company") && text.contains("Demo Street 1")
                && text.contains("2026-1-1") && text.contains("2026-12-31"));
        // The enhance button is the agree action. After idling, the dialog must be gone or no
        // longer added.
        popup().getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_common_dialog_enhance_btn")).performClick();
        sdk.idle();
        assertTrue(popup() == null || !popup().isAdded());
        assertEquals(1, sdk.backend.count("/game_sdk/privacy/popup"));

        // In the second phase the server no longer asks for the popup. The check is still
        // requested, which is why the count reaches 2, but no dialog appears.
        sdk.backend.setting("use_privacy_popup", false);
        sdk.restart(2);
        Host.waitFor("second check", () -> sdk.backend.count("/game_sdk/privacy/popup") == 2);
        sdk.idle();
        assertTrue(popup() == null);

        // In the third phase the game reports prior agreement, so the SDK skips the check
        // entirely. The count stays at 2 even though the server would ask.
        GameActivity.privacyAgreed = true;
        sdk.backend.setting("use_privacy_popup", true);
        sdk.restart(2);
        sdk.idle();
        assertEquals(2, sdk.backend.count("/game_sdk/privacy/popup"));
        assertTrue(popup() == null);
    }

    @Test
    public void aPermissionRequestReturnsWhatWasDenied() throws Exception {
        sdk = new Sdk().start(2);
        List<List<String>> result = new ArrayList<>();
        sdk.core().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new PermissionCallback() {
                    @Override
                    public void onResult(List<String> denied, List<String> deniedForever) {
                        result.add(denied);
                        result.add(deniedForever);
                    }
                });
        ActivityController<InitActivity> screen = Robolectric.buildActivity(InitActivity.class, nextStarted(InitActivity.class)).setup();
        // Both permissions are asked for in a single request.
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // The reply reuses the last request's code, granting CAMERA and denying RECORD_AUDIO.
        screen.get().onRequestPermissionsResult(shadowOf(screen.get()).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The denied permission is expected in both lists passed to the callback, and the helper
        // screen finishes afterwards.
        assertEquals("[[android.permission.RECORD_AUDIO], [android.permission.RECORD_AUDIO]]", result.toString());
        assertTrue(screen.get().isFinishing());
    }
}
