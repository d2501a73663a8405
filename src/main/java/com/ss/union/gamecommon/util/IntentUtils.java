/*
 * Looks up a package's launch intent and tells whether the current process is a secondary process
 * of the app.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class IntentUtils {

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** Init runs only in the app's main process. */
    public static boolean shouldSkipInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // True only when this process's name differs from the package name, e.g.
                // pkg:remote. If the process cannot be found, init is not skipped.
                return !context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
