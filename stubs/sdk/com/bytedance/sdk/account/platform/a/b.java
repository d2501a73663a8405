/*
 * Stand-in for the account SDK's carrier callback.
 */
package com.bytedance.sdk.account.platform.a;

public interface b {
    void a(String phone, String carrier, String token);

    void a(int code, String message);
}
