/*
 * Stand-in for the account SDK's SMS login result.
 */
package com.bytedance.sdk.account.f.a;

public class d {
    public String mobile;
}
