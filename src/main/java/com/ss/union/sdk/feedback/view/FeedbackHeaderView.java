/*
 * Inflates the header layout into itself and finds its four child views by resource name, so that
 * layout must contain all four ids. The owning page then toggles the records entry and its dot and
 * sets the click listeners; the view keeps no state beyond these references.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * The feedback pages' header: back, close, and the records entry with its unread dot.
 */
public class FeedbackHeaderView extends FrameLayout {
    private final View back;
    private final View close;
    private final View record;
    private final View redDot;

    public FeedbackHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(ResourceHelper.getInstance().getLayoutId("lg_feedback_header"), this, true);
        back = findViewById(id("lg_feedback_header_back"));
        close = findViewById(id("lg_feedback_header_close"));
        record = findViewById(id("lg_feedback_header_record"));
        redDot = findViewById(id("lg_feedback_header_red_dot"));
    }

    public void showRecord(boolean show) {
        // GONE rather than INVISIBLE, so a hidden entry takes no room in the header.
        record.setVisibility(show ? VISIBLE : GONE);
    }

    public void showRecordRedDot(boolean show) {
        redDot.setVisibility(show ? VISIBLE : GONE);
    }

    public void listenBack(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void listenClose(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void listenJumpFeedbackRecord(OnClickListener listener) {
        record.setOnClickListener(listener);
    }

    /**
     * Ids are resolved by name at run time through ResourceHelper; a missing name makes the
     * matching field null.
     */
    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }
}
