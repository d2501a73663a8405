/*
 * Reads one value from the app's manifest meta-data.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtil {
    /** A value of the app's manifest meta-data, or null. */
    public static Object getValue(Context context, String key) {
        // A missing package, absent meta-data or any other failure gives null, as does a key that
        // is not declared.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
