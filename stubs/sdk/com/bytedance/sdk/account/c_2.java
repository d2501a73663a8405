/*
 * Stand-in for the account SDK's optional monitor hook.
 */
package com.bytedance.sdk.account;

public interface c_2 {
}
