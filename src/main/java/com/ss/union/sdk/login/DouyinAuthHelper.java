package com.ss.union.sdk.login;

import android.app.Activity;

/**
 * Asks the player, through the video platform's open SDK, to let the game share videos; the auth
 * code it gives is then exchanged for a login with the SDK's server.
 */
public class DouyinAuthHelper {
    private static final DouyinAuthHelper instance = new DouyinAuthHelper();

    public interface AuthCallback {
        void onSuccess(String authCode);

        void onFail(int code, String message);
    }

    public static DouyinAuthHelper getInstance() {
        return instance;
    }

    public void authorize(Activity activity, final AuthCallback callback) {
        // Asks only for the "video.create" scope. The code and message are passed on unchanged,
        // and callback is called without a null check.
        com.bytedance.sdk.open.aweme.a_2.authorize(activity, "video.create", new com.bytedance.sdk.open.aweme.a_2.AuthListener() {
            @Override
            public void onAuthorized(String authCode) {
                callback.onSuccess(authCode);
            }

            @Override
            public void onRefused(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }
}
