/*
 * On creation it narrows its arguments to the permissions not yet held. If none are missing, it
 * reports two empty lists and closes at once. Otherwise it asks through the activity, and
 * InitActivity forwards the answer to onRequestPermissionsResult. Both paths end in finish, which
 * hands the lists to the static callback once and closes the host activity.
 */
package com.ss.union.sdk.init.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.callback.PermissionCallback;
import com.ss.union.sdk.common.permission.check.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions in its arguments and tells the callback which were denied,
 * and which of those were denied for good.
 */
public class PermissionFragment extends Fragment {
    /**
     * Lets the forwarded result be matched to this fragment's own request.
     */
    private static final int REQUEST_CODE = 1001;
    /** Set by GameSdkCore before the screen opens; a later request replaces it. */
    public static PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key count as nothing to ask for.
        String[] permissions = getArguments() == null ? null : getArguments().getStringArray("permissions");
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!PermissionUtils.INSTANCE.hasPermission(getActivity(), permission)) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            finish(new ArrayList<String>(), new ArrayList<String>());
        } else {
            // Requested through the activity, so the result goes to
            // InitActivity.onRequestPermissionsResult, which forwards it here.
            getActivity().requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** InitActivity hands the answer on. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // The bounds check makes a permission with no result entry, e.g. from an interrupted
            // request with empty grantResults, count as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            denied.add(permissions[i]);
            // After a denial, a false rationale means the system will not ask again, e.g. "don't
            // ask again" was chosen, so the permission lands in both lists.
            if (!getActivity().shouldShowRequestPermissionRationale(permissions[i])) {
                deniedForever.add(permissions[i]);
            }
        }
        finish(denied, deniedForever);
    }

    private void finish(List<String> denied, List<String> deniedForever) {
        // Cleared before the call so a second finish reports nothing and the static field stops
        // holding the callback.
        PermissionCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onResult(denied, deniedForever);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
