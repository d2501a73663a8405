/*
 * Stand-in for the account SDK's factory of the carrier manager and the phone API.
 */
package com.bytedance.sdk.account.d;

import android.content.Context;

import com.bytedance.sdk.account.platform.a.a_2;

public class d {
    private static final a_2 MANAGER = new a_2();

    public static a_2 c(Context context) {
        return MANAGER;
    }

    /** The phone API. */
    public static com.bytedance.sdk.account.a.f b(Context context) {
        return new com.bytedance.sdk.account.a.f();
    }
}
