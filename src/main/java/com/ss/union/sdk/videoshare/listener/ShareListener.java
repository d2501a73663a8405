package com.ss.union.sdk.videoshare.listener;

import com.ss.union.sdk.videoshare.result.ShareResult;

/**
 * The game's listener for sharing a recording.
 */
public interface ShareListener {
    /**
     * Gets the result of a share that worked.
     */
    void onSuccess(ShareResult result);

    /**
     * Gets a result carrying the failure's code and message.
     */
    void onFail(ShareResult result);
}
