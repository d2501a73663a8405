/*
 * Stand-in for the account SDK's platform registry: it keeps the registered services.
 */
package com.bytedance.sdk.account.platform.b;

import android.content.Context;

import com.bytedance.sdk.account.platform.onekey.g;

public class c {
    private static g[] services = new g[0];

    public static void a(Context context, g[] registered) {
        services = registered;
    }
}
