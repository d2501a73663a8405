/*
 * Stand-in for the video-platform open SDK's init options: the client key.
 */
package com.bytedance.sdk.open.aweme;

public class b_2 {
    final String clientKey;

    public b_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
