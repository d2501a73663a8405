package com.ss.union.vapp.buoy.sector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The coupon menu: a main button and the items around it, which open and close with toggle().
 */
public class SectorFrameLayout extends FrameLayout {
    public interface OnStateChangeListener {
        void onExpand();

        void onCollapse();
    }

    private View mainView;
    private boolean directionRight;
    private boolean expanded;
    private OnStateChangeListener listener;

    public SectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainView(View view) {
        mainView = view;
    }

    /** The items open towards the screen's centre: leftwards for a ball on the right. */
    public void setDirectionRight(boolean right) {
        directionRight = right;
        // Under RTL, children placed by start/end gravity mirror to the other side.
        setLayoutDirection(right ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** Opens or closes the items; the listener hears once they have, not during this call. */
    public void toggle() {
        expanded = !expanded;
        showItems(expanded);
        // Copied so the posted callback reports this toggle's state, even if another toggle runs
        // before it.
        final boolean opened = expanded;
        // Posted, so the listener runs on a later turn of the message queue, after toggle() has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (opened) {
                        listener.onExpand();
                    } else {
                        listener.onCollapse();
                    }
                }
            }
        });
    }

    /** Closed again, without telling the listener. */
    public void reset() {
        expanded = false;
        showItems(false);
        // run() reads this field when it runs, so clearing it also silences callbacks that
        // toggle() has already posted.
        listener = null;
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main button keeps its visibility in both states. With no main view set, every
            // child is shown or hidden.
            if (child != mainView) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
