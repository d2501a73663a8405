package com.ss.union.sdk.video;

import android.content.Context;

import com.ss.union.gamecommon.util.ToastUtils;

import java.util.Locale;

/**
 * The player's time texts and its error notice.
 */
public class TimeUtil {

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(long millis) {
        // Negative times show as zero. 3,725,000 ms gives "1:02:05", and 65,000 ms gives "01:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void handlePlayError(Context context) {
        ToastUtils.showToast(context, "视频播放失败");
    }
}
