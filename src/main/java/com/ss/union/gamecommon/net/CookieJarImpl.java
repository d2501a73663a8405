package com.ss.union.gamecommon.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Passes each request on as it is: the client's JavaNetCookieJar sends and stores the cookies.
 */
class CookieJarImpl implements Interceptor {
    /**
     * The request goes on unchanged, so this adds or removes no header.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
