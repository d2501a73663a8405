/*
 * Stand-in for the account SDK's base response: whether the call succeeded, its error code and
 * message.
 */
package com.bytedance.sdk.account.a.a;

public class b {
    public boolean c;
    public int e;
    public String d;
}
