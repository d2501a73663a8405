package com.ss.union.sdk.videoshare.listener;

/**
 * The game's listener for sharing a server video.
 */
public interface UploadListener {
    void onSuccess();

    /**
     * code and message say why the share failed.
     */
    void onFail(int code, String message);
}
