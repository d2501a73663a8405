/*
 * Stand-in for the account SDK's one-key login settings, which a game may hand to AppConfig.
 */
package com.bytedance.sdk.account.platform.onekey;

public class e {
}
