/*
 * Builds MP4 paths under VideoStorage's root directory: one path has a fixed name and logs when
 * the root is empty, and the other puts the current millisecond time in the name on each call.
 */
package com.ss.union.sdk.videoshare.service;

import android.text.TextUtils;

import com.ss.union.sdk.videoshare.storage.VideoStorage;

public class RecordFilePath {

    private static String buildRecordFilePath() {
        String rootDir = VideoStorage.getRootDir();

        if (TextUtils.isEmpty(rootDir)) {
            RecordLogger.log("geneRecordFilePath() rootDir empty");
        }

        return rootDir + "screen_record_video.mp4";
    }

    public static String getRecordFilePath() {
        return buildRecordFilePath();
    }

    public static String createTimestampedRecordPath() {
        return VideoStorage.getRootDir() + "screen_record_video_" + System.currentTimeMillis() + ".mp4";
    }
}
