/*
 * Runs on its own thread to find the MIME type for a download whose type was unknown, then
 * enqueues the prepared DownloadManager request. It fetches the URL with the cookie and user agent
 * and reads Content-Type and Content-Disposition from a 200 response. It then refines the
 * request's type and destination, and opens the URL in a browser if enqueueing fails.
 */
package com.ss.union.sdk.article.base.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.util.Logger;
import okhttp3.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class MimeTypeDownloader extends Thread {

    private Context appContext;
    private DownloadManager.Request request;
    private String url;
    private String cookie;
    private String userAgent;
    private String destDir;

    public MimeTypeDownloader(Context context, DownloadManager.Request request, String url, String cookie, String userAgent, String destDir) {
        // The application context is kept instead of the caller's context; the browser fallback
        // also uses it.
        appContext = context.getApplicationContext();
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.destDir = destDir;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void run() {
        List<KeyValue> headers = new ArrayList<KeyValue>();
        String contentType = null;
        String contentDisposition = null;
        if (cookie != null && cookie.length() > 0) {
            headers.add(new KeyValue("Cookie", cookie));
        }
        // Network errors and non-200 codes leave contentType null. The request is then enqueued
        // with the type and destination DownloadHandler already set.
        try {
            Response response = HttpUtils.getInstance().getWithUserAgent(url, headers, userAgent);
            if (response.code() == HttpURLConnection.HTTP_OK) {
                contentType = response.header("Content-Type");
                contentDisposition = response.header("Content-Disposition");
            }
        } catch (Throwable e) {
            Logger.warn("FetchUrlMimeType", "Throwable" + e.getMessage());
        }
        try {
            if (contentType != null) {
                // Generic types, with or without parameters, are replaced by the type guessed
                // from the URL's extension
                String baseType = contentType.split(";")[0].trim();
                if (baseType.equalsIgnoreCase("text/plain") || baseType.equalsIgnoreCase("application/octet-stream")) {
                    // For example, "application/octet-stream; charset=binary" reduces to
                    // application/octet-stream, and for a URL ending in .apk the extension map
                    // supplies the APK type. If the map has nothing, the server's type is kept.
                    String extFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extFromUrl);
                    if (mimeType != null) {
                        contentType = mimeType;
                        request.setMimeType(mimeType);
                    }
                }
                // The filename is guessed again with the server's headers and the destination is
                // replaced; without a content type, the destination set by DownloadHandler stays.
                final String filename = URLUtil.guessFileName(url, contentDisposition, contentType);
                request.setDestinationUri(DownloadHandler.prepareDestination(destDir, filename));
            }
            DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Throwable e) {
            e.printStackTrace();
            DownloadHandler.openInBrowser(appContext, url);
        }
    }

}
