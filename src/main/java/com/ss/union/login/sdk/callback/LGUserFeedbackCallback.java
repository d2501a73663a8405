package com.ss.union.login.sdk.callback;

/**
 * Told when the feedback page closes, and whether a feedback was submitted.
 */
public interface LGUserFeedbackCallback {
    /**
     * submitted is false when the page closes without a feedback.
     */
    void onClose(boolean submitted);
}
