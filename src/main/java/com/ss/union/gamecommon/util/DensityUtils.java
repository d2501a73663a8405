/*
 * Static helpers over Android system services: dp-to-px conversion, colour lookup, a permission
 * check passed to PermissionUtils, free external storage, and whether this process is in the
 * foreground.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.Process;

import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.common.permission.check.PermissionUtils;

import java.util.List;

/**
 * Screen, permission, storage and foreground helpers.
 */
public class DensityUtils {

    public static int dipToPx(Context context, int dip) {
        return AppUtil.dp2px(context, dip);
    }

    public static float dip2px(Context context, float dip) {
        // Multiplies by the display density with no rounding, e.g. 10 dp at density 2.75 gives
        // 27.5.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtils.INSTANCE.hasPermission(context, permission);
    }

    /** Free space of external storage in MB. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Gives whole megabytes, rounded down: 5,368,709,120 free bytes divided by 1,048,576 gives
        // 5120.
        return stat.getAvailableBytes() / (1024L * 1024L);
    }

    /** Whether this app's process is in the foreground. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's own entry counts. If the list lacks it, or the service or list
            // is null, the result is false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
