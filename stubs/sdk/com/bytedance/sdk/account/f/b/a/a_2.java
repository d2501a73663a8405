/*
 * Stand-in for the account SDK's SMS login callback.
 */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.b;
import com.bytedance.sdk.account.a.a.d;

public abstract class a_2 {
    /** Logged in. */
    public abstract void e(d<com.bytedance.sdk.account.f.a.d> response);

    /** Refused, with the error code. */
    public abstract void a(d<com.bytedance.sdk.account.f.a.d> response, int errorCode);

    /** Logged in with a further step asked for. */
    public void h(b response) {
    }
}
