package com.ss.union.vapp.buoy;

/**
 * The touches on the ball's window, in screen coordinates, and the screen turning.
 */
public interface FloatBallListener {
    void onDown(int lastX, int lastY);

    /**
     * Gets the earlier and the newer touch point in one call.
     */
    void onMove(int lastX, int lastY, int newX, int newY);

    void onUp(int lastX, int lastY);

    void onOrientationChanged(int orientation);
}
