/*
 * Copies stored cookie values into request headers, and copies response headers back into the
 * cookie store. Before the call proceeds, each non-empty name/value pair that CookieUtils returns
 * for the request URL is added as a header under its own name. After the chain returns, every
 * response header becomes a CookieEntry saved under the same URL, and the response itself is
 * passed back unchanged.
 */
package com.ss.union.gamecommon.net;

import android.text.TextUtils;

import com.ss.android.cookie.CookieEntry;
import com.ss.android.cookie.CookieUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CommonParamInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Headers.Builder headerBuilder = originalRequest.headers().newBuilder();
        Map<String,String> cookies = CookieUtils.parseCookies(originalRequest.url().toString());
        if (cookies != null && !cookies.isEmpty()){
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                    // add appends rather than replaces, so a cookie whose name matches an existing
                    // request header is sent next to that header.
                    headerBuilder.add(entry.getKey(),entry.getValue());
                }
            }
        }
        Request newRequest = originalRequest.newBuilder().headers(headerBuilder.build()).build();

        Response response = chain.proceed(newRequest);
        Headers headers = response.headers();
        List<CookieEntry> newCookies = new ArrayList<>();
        for (String name : headers.names()) {
            // Every value of a repeated header, such as several Set-Cookie lines, is kept.
            for (String value : headers.values(name)) {
                newCookies.add(new CookieEntry(name, value));
            }
        }
        // The save runs even when the list is empty. The key is the URL the call was made to.
        CookieUtils.saveCookies(originalRequest.url().toString(), newCookies);
        return response;
    }
    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal, whatever their fields hold.
        if (obj instanceof CommonParamInterceptor) {
            return true;
        }
        return false;
    }
}
