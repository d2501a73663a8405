package com.ss.union.vapp.buoy;

/**
 * Follows a drag of the ball.
 */
public interface DragTracker<T extends BaseFloatBall> {
    /**
     * Each callback gets the ball being dragged, typed as T, so a tracker can use that ball's own
     * members.
     */
    void onDragStart(T ball);

    void onDragMove(T ball);

    void onDragEnd(T ball);
}
