package com.ss.union.gamecommon.net;

/**
 * The answer to an asynchronous request: the body on success, else the error.
 */
public interface HttpCallback {
    /**
     * The error's code is -1 for a local failure. See HttpError.
     */
    void onFailure(HttpError error);

    void onSuccess(String response);
}
