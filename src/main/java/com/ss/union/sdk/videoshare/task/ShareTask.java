package com.ss.union.sdk.videoshare.task;

/**
 * A share the game asked for: 1 a screen recording, 2 a server video.
 */
public class ShareTask {
    /**
     * 1 or 2, as in the class comment. Nothing here checks the value.
     */
    public final int type;

    public ShareTask(int type) {
        this.type = type;
    }
}
