/*
 * Stand-in for the account SDK's host hooks: the host gives its backend domain, context and
 * network client.
 */
package com.ss.android;

import android.content.Context;

public interface a_2 {
    String a();

    Context b();

    com.bytedance.sdk.account.d_2 c();

    boolean d();

    boolean e();

    com.bytedance.sdk.account.c_2 f();
}
