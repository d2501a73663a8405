/*
 * Stand-in for the video-platform open SDK's entry point: init keeps the client key.
 */
package com.bytedance.sdk.open.aweme;

public class a_2 {
    private static b_2 options;

    public static boolean a(b_2 initOptions) {
        options = initOptions;
        return true;
    }
}
