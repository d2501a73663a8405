package com.ss.union.sdk.videoshare.info;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What is known of each video file, by path and time written: its first frame as a cover.
 */
public class VideoInfoCache {
    /**
     * Only touched inside getVideoInfo, so the class lock guards every read and write.
     */
    private static final Map<String, VideoInfo> infos = new HashMap<>();

    public static class VideoInfo {
        /** Null when the file has no frame to show. */
        public Bitmap thumbnail;
    }

    public static synchronized VideoInfo getVideoInfo(String path) {
        // The modification time is part of the key, so a file rewritten at the same path gets a
        // fresh entry. The old entry stays in the map.
        String key = path + "@" + new File(path).lastModified();
        VideoInfo info = infos.get(key);
        if (info == null) {
            info = new VideoInfo();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                info.thumbnail = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                // A file the retriever can't read is cached with no cover, so it is not tried
                // again until it changes.
                info.thumbnail = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            infos.put(key, info);
        }
        return info;
    }
}
