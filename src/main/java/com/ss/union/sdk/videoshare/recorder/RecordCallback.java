package com.ss.union.sdk.videoshare.recorder;

import com.ss.union.sdk.videoshare.error.RecordError;

/**
 * Told when a recording can't be made.
 */
public interface RecordCallback {
    /**
     * The error's message gives the player-facing text for its code.
     */
    void onRecordFailed(RecordError error);
}
