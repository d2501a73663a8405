/*
 * Reports the connection type and runs blocking HTTP calls through the shared client from
 * HttpUtils. trimBody sends a GET, appendParams posts a form, and post sends raw bytes, gzipped if
 * asked. All three pass the request to execute, which returns the body as UTF-8 text, or null when
 * the status is not 2xx or there is no body.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.net.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Network state and the plain blocking requests of the API tasks and the event sender.
 */
public class NetworkUtils {
    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    public enum CompressType {
        NONE, GZIP
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network, or a network that is not yet connected all count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Every connected type other than Wi-Fi, including Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && getNetworkType(context) != NetworkType.NONE;
    }

    /** GETs the URL and returns at most maxLength bytes of the body. */
    public static String trimBody(int maxLength, String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build(), maxLength);
    }

    /** POSTs the pairs as a form and returns the body. */
    public static String appendParams(String url, List<? extends KeyValue> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // A null list sends an empty form.
        if (params != null) {
            for (KeyValue kv : params) {
                form.add(kv.getKey(), kv.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build(), Integer.MAX_VALUE);
    }

    /** POSTs the data, gzip-compressed when asked, and returns the body. */
    public static String post(String url, byte[] data, CompressType compress, String contentType) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        byte[] body = data;
        if (compress == CompressType.GZIP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The try block closes the gzip stream before toByteArray, which writes the gzip
            // trailer into out.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            body = out.toByteArray();
            builder.header("Content-Encoding", "gzip");
        }
        // MediaType.parse gives null for text it cannot parse, and the body is then sent without a
        // content type.
        builder.post(RequestBody.create(MediaType.parse(contentType), body));
        return execute(builder.build(), Integer.MAX_VALUE);
    }

    private static String execute(Request request, int maxLength) throws IOException {
        // try-with-resources closes the response, and with it the connection, on every path.
        try (Response response = HttpUtils.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copying stops once maxLength bytes are held. With maxLength 10, the first 8192-byte
            // read writes only 10 bytes and the loop ends; Integer.MAX_VALUE reads to the end.
            while (out.size() < maxLength && (n = in.read(buf)) != -1) {
                out.write(buf, 0, Math.min(n, maxLength - out.size()));
            }
            return out.toString("UTF-8");
        }
    }
}
