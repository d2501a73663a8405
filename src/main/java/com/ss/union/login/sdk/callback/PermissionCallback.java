/*
 * Callback receiving two permission lists: the ones denied and the ones denied permanently.
 */
package com.ss.union.login.sdk.callback;

import java.util.List;

public interface PermissionCallback {
    void onResult(List<String> deniedPermissions, List<String> deniedForeverPermissions);
}
