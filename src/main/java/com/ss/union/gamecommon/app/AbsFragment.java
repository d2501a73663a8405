package com.ss.union.gamecommon.app;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's plain pages.
 */
public class AbsFragment extends Fragment {

    /**
     * Asks for the permissions through the page's activity, which hands the answer back to
     * onRequestPermissionsResult (this support library's Fragment has no such request).
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        // Throws NullPointerException when the page is detached, since getActivity is then null.
        getActivity().requestPermissions(permissions, requestCode);
    }

    /**
     * Does nothing by default; pages override it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
