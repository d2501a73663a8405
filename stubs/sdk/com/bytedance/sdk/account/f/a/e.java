/*
 * Stand-in for the account SDK's send-code result: seconds until a resend (s), error code (a) and
 * message (b), and the captcha type asked for (k).
 */
package com.bytedance.sdk.account.f.a;

public class e {
    public int s;
    public int a;
    public String b;
    public int k;
}
