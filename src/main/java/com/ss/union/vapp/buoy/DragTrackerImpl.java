package com.ss.union.vapp.buoy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.ss.union.login.sdk.util.ActivityUtils;

/**
 * Shows the hide strip at the bottom while the ball is dragged, marks it while the ball is over
 * it, and hides the ball when it is let go there.
 */
class DragTrackerImpl implements DragTracker<FloatBallView> {
    private final Context context;
    private HideTipsView tips;
    private boolean hit;

    DragTrackerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onDragStart(FloatBallView ball) {
        Activity activity = ActivityUtils.getActivity(context);
        // With no activity there is no window for the strip. A strip already shown is kept, so a
        // second start adds no second strip.
        if (activity == null || tips != null) {
            return;
        }
        tips = new HideTipsView();
        tips.attach(activity, new BallPosition(0, 0));
        hit = false;
        tips.showUnhitStyle();
    }

    @Override
    public void onDragMove(FloatBallView ball) {
        if (tips == null) {
            return;
        }
        boolean over = Rect.intersects(ball.getBounds(), tips.getBounds());
        // Restyles only when the ball crosses the strip's edge, not on every move.
        if (over != hit) {
            hit = over;
            if (hit) {
                tips.showHitStyle();
            } else {
                tips.showUnhitStyle();
            }
        }
    }

    @Override
    public void onDragEnd(FloatBallView ball) {
        if (tips == null) {
            return;
        }
        tips.detach();
        // Cleared before any hiding, so the next drag builds a fresh strip. A move or end with no
        // strip does nothing.
        tips = null;
        if (hit) {
            FloatBallManager.getInstance().hide();
        }
    }
}
