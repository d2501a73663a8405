/*
 * Stand-in for the account SDK's response that carries a result object.
 */
package com.bytedance.sdk.account.a.a;

public class d<T> extends b {
    public T h;
}
