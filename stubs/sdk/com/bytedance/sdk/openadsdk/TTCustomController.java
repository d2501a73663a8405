/*
 * Stand-in for the ad SDK's privacy controller: the host answers what the SDK may read.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public String getDevOaid() {
        return null;
    }
}
