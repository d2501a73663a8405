/*
 * Starts a file download for a URL, normally through the system DownloadManager into a folder
 * under external storage. startDownload picks DownloadManager on API 9 and up and otherwise hands
 * the URL to a browser. downloadWithManager builds the request with WebView cookies, the user
 * agent and the referer. When no MIME type is known it delegates to MimeTypeDownloader, which
 * probes the server first; otherwise it enqueues on a background thread. prepareDestination and
 * openInBrowser are shared with MimeTypeDownloader for the destination path and the fallback.
 */
package com.ss.union.sdk.article.base.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.UiUtils;

import java.io.File;

public class DownloadHandler {

    /**
     * savePath is relative to the external storage root and is passed last to downloadWithManager.
     * A null mimetype triggers the server probe.
     */
    public static void startDownload(final Context context, final String url, String savePath, final String userAgent, final String contentDisposition, final String mimetype, final String referer) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            downloadWithManager(context, url, userAgent, contentDisposition, mimetype, referer, savePath);
        } else {
            openInBrowser(context, url);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void downloadWithManager(final Context context, final String url, final String userAgent, final String contentDisposition, final String mimetype, final String referer, final String savePath) {
        // The name is guessed once here from the URL, the Content-Disposition and the MIME type;
        // MimeTypeDownloader may replace it after probing.
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UiUtils.showToast(context, ResourceHelper.getInstance().getResourceId("string", "webview_sdcard_not_available"));
            return;
        }
        Uri uri = Uri.parse(url);
        final DownloadManager.Request request;
        // DownloadManager.Request rejects URIs that are not http or https with
        // IllegalArgumentException, which ends the download here with a failure toast.
        try {
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, ResourceHelper.getInstance().getResourceId("string", "webview_download_fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        request.setMimeType(mimetype);

        // Any failure while building the destination is reported as storage unavailable and stops
        // the download.
        try {
            request.setDestinationUri(prepareDestination(savePath, filename));
        } catch (Throwable e) {
            Toast.makeText(context, ResourceHelper.getInstance().getResourceId("string", "webview_sdcard_not_available"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }

        request.setDescription(uri.getHost());


        // The cookies the WebView holds for this URL are sent along with the caller's user agent
        // and referer.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("Referer", referer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The start toast below appears in both branches as soon as the work is handed off, before
        // the probe or enqueue has finished. Only the empty-URL return skips it.
        if (mimetype == null) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Unknown MIME type: resolve it over the network before enqueueing
            final DownloadManager.Request requestFinal = request;
            new MimeTypeDownloader(context, requestFinal, url, cookies, userAgent, savePath).start();
        } else {
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue runs off the calling thread, and if it fails the URL is opened in a browser
            // instead.
            new Thread("Browser download") {

                @Override
                public void run() {
                    try {
                        manager.enqueue(request);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        openInBrowser(context, url);
                    }
                }
            }.start();
        }

        Toast.makeText(context, ResourceHelper.getInstance().getResourceId("string", "webview_start_download"), Toast.LENGTH_SHORT).show();
    }

    /**
     * This is plain string concatenation, so downloadPath should begin with a separator. With root
     * /sdcard, "/Download" gives /sdcard/Download, but "Download" gives /sdcardDownload.
     */
    public static String getStorageDirPath(String downloadPath) {
        return Environment.getExternalStorageDirectory().getPath() + downloadPath;
    }

    /**
     * Problems creating the directory are only logged. The file Uri is returned either way, so a
     * missing directory shows up later, when DownloadManager writes.
     */
    public static Uri prepareDestination(String downloadPath, String filename) {
        try {
            File file = new File(getStorageDirPath(downloadPath));
            if (!file.exists()) {
                boolean createdDirs = file.mkdirs();
                if (!createdDirs) {
                    Logger.d("DownloadHandler", "cannot create download pic dir");
                }
            }
        } catch (Throwable e) {
            Logger.d("DownloadHandler", "cannot create download pic dir");
        }
        return Uri.fromFile(new File(getStorageDirPath(downloadPath), filename));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. Any exception, such as
     * no app handling the URL, is printed and ignored.
     */
    static void openInBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
