/*
 * Generic callback delivering either a typed result, or an error code and message.
 */
package com.ss.union.login.sdk.callback;

public interface DataCallback<T> {
    public void onSuccess(T data);

    public void onFailure(final int errCode, final String msg);
}
