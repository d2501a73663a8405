/*
 * Passes each touch event that reaches its intercept step to a gesture detector and reports a
 * fling to the listener as left or right when it is more horizontal than vertical. It returns the
 * parent's own intercept result, so watching for flings does not take touches away from its
 * children.
 */
package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that tells its listener about a horizontal fling across it.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {
    public interface OnSwipeListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private final GestureDetector detector;

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event.
                if (listener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Vertical travel equal to or larger than horizontal travel is not a swipe; for
                // example, dx 80 with dy 80 is ignored.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A negative dx means the finger moved left; the listener's return value is passed
                // back as whether the fling was handled.
                return dx < 0 ? listener.onSwipeLeft() : listener.onSwipeRight();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
