package com.ss.union.vapp.buoy;

import android.app.Activity;

/**
 * The one floating ball over the game: shows it, hides it, and hands it out.
 */
public class FloatBallManager {
    private static final FloatBallManager INSTANCE = new FloatBallManager();
    private FloatBallView ball;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    /** Shows the ball over the activity; a ball already shown stays. */
    public FloatBallView show(Activity activity) {
        if (ball == null) {
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Nothing here keeps the new view: ball is set only through attach(FloatBallView), and
            // show() returns whatever that has set by now, or null. The ball starts 8dp from the
            // left edge, a third of the way down: 640 px on a 1920 px tall screen.
            new FloatBallView().attach(activity, new BallPosition(DensityUtil.dp2px(8), height / 3));
        }
        return ball;
    }

    public void hide() {
        if (ball != null) {
            // hide() itself never clears ball; only attach() and detach() change that field.
            ball.detach();
        }
    }

    public FloatBallView getBall() {
        return ball;
    }

    void attach(FloatBallView view) {
        ball = view;
    }

    void detach() {
        ball = null;
    }
}
