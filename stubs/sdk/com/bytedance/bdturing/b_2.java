/*
 * Stand-in for the captcha SDK's result callback.
 */
package com.bytedance.bdturing;

public interface b_2 {
    void a(int errorCode);

    void a(int resultCode, String result, String phoneNum);
}
