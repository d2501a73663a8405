package com.ss.union.gamecommon.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request once more when the first try fails on the network.
 */
class RetryInterceptor implements Interceptor {
    private static final int MAX_RETRY = 1;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException last = null;
        // This makes MAX_RETRY + 1 tries, two in all. Only IOException retries, and the last one
        // is rethrown.
        for (int i = 0; i <= MAX_RETRY; i++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
