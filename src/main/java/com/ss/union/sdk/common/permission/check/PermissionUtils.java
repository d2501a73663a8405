/*
 * Checks whether the current process, by pid and uid, holds a permission; a null context counts as
 * not granted.
 */
package com.ss.union.sdk.common.permission.check;

import android.content.Context;
import android.content.pm.PackageManager;

public enum PermissionUtils {
    INSTANCE;

    public boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
