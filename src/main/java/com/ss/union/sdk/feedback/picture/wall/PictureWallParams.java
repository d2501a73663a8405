package com.ss.union.sdk.feedback.picture.wall;

import java.util.ArrayList;

/**
 * What the picture wall shows: the pictures, the first one shown and whether it offers delete.
 */
public class PictureWallParams {
    public boolean showDelete;
    /**
     * Index into picturePaths of the picture shown first.
     */
    public int initPosition;
    public ArrayList<String> picturePaths = new ArrayList<>();
}
