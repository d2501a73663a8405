/*
 * Stand-in for the video-platform open SDK's entry point: init keeps the client key, and
 * authorize stands for the platform's consent screen, where the player agrees at once and the app
 * gets a one-time auth code for its server.
 */
package com.bytedance.sdk.open.aweme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a_2 {
    private static b_2 options;

    /** What the consent screen answers. */
    public interface AuthListener {
        void onAuthorized(String authCode);

        void onRefused(int code, String message);
    }

    public static boolean a(b_2 initOptions) {
        options = initOptions;
        return true;
    }

    public static void authorize(Activity activity, String scope, final AuthListener listener) {
        final String authCode = options == null ? null : options.clientKey + "." + scope + "." + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authCode == null) {
                    listener.onRefused(-1, "未初始化");
                } else {
                    listener.onAuthorized(authCode);
                }
            }
        });
    }
}
