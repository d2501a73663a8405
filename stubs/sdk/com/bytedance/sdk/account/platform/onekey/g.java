/*
 * Stand-in for the account SDK's one-key login service entry, made from its settings.
 */
package com.bytedance.sdk.account.platform.onekey;

public class g {
    final e config;

    public g(e config) {
        this.config = config;
    }
}
