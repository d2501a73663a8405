package com.ss.union.sdk.feedback.bean;

/**
 * How many replies to the player's feedback are unread.
 */
public class LGFeedbackStatus {
    /**
     * This is 0 when the reply carries no data object; see FeedbackApi.fetchStatus.
     */
    public int unreadReplyCount;

    @Override
    public String toString() {
        return "unreadReplyCount=" + unreadReplyCount;
    }
}
