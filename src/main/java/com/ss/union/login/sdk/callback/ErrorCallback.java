/*
 * Callback contract reporting an error as a numeric code plus message.
 */
package com.ss.union.login.sdk.callback;

public interface ErrorCallback {
    void onError(final int errCode, final String msg);
}
