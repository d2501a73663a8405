package com.ss.union.sdk.feedback.picture.select;

import java.util.List;

/**
 * The pictures the player picked, as file paths.
 */
public interface PicturePickerCallback {
    void onPicked(List<String> paths);
}
