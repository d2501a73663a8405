package com.ss.union.sdk.videoshare.storage;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;

import java.io.File;

/**
 * Where recordings are kept: the app's own video folder on external storage.
 */
public class VideoStorage {

    /** The folder's path with a trailing separator, or "" when there is no storage. */
    public static String getRootDir() {
        Context context = AppContext.get();
        // getExternalFilesDir gives null when shared storage is not available.
        File dir = context == null ? null : context.getExternalFilesDir("screen_record");
        // A folder that can't be created counts as no storage, and callers get the empty path.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return "";
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
