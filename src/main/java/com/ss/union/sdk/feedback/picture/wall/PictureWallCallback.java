package com.ss.union.sdk.feedback.picture.wall;

/**
 * The player deleted the picture at this position.
 */
public interface PictureWallCallback {
    /**
     * position indexes the paths the wall was opened with.
     */
    void onDelete(int position);
}
