/*
 * Stand-in for the account SDK's send-code callback.
 */
package com.bytedance.sdk.account.f.b.a;

import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.f.a.e;

public abstract class b {
    /** The code was sent. */
    public abstract void e(d<e> response);

    /** Refused, with the error code. */
    public abstract void a(d<e> response, int errorCode);

    /** A captcha is needed first. */
    public void g(com.bytedance.sdk.account.a.a.b response) {
    }

    /** Sent, with a further step asked for. */
    public void h(com.bytedance.sdk.account.a.a.b response) {
    }
}
