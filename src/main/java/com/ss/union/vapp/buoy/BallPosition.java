package com.ss.union.vapp.buoy;

/**
 * Where the floating ball first shows when no position was saved.
 */
public class BallPosition {
    /**
     * Kept as given. Nothing here checks the values against the screen size.
     */
    public final int defaultX;
    public final int defaultY;

    public BallPosition(int defaultX, int defaultY) {
        this.defaultX = defaultX;
        this.defaultY = defaultY;
    }
}
