/*
 * Builds its two texts in code, stacked and centered, with strings from ResourceHelper. Only the
 * retry text is kept, so the owner can attach its click listener to it.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * Shown when there is no network, with a button to try again.
 */
public class NoNetWorkCard extends LinearLayout {
    private final TextView retry;

    public NoNetWorkCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(ResourceHelper.getInstance().getString("lg_user_feedback_no_network"));
        addView(message);
        retry = new TextView(context);
        retry.setText(ResourceHelper.getInstance().getString("lg_user_feedback_retry"));
        addView(retry);
    }

    /**
     * Replaces any earlier listener; the retry text holds one at a time.
     */
    public void listenRetryClick(OnClickListener listener) {
        retry.setOnClickListener(listener);
    }
}
