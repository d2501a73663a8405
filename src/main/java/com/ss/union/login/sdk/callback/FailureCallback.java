/*
 * Callback contract reporting a failure as a numeric code plus message.
 */
package com.ss.union.login.sdk.callback;

public interface FailureCallback {
    void onFailure(final int errCode, final String msg);
}
