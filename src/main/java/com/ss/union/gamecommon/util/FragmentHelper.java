package com.ss.union.gamecommon.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentHelper {
    /** Gives the fragment a copy of the arguments and returns it. */
    public static <T extends Fragment> T attachArguments(T fragment, Bundle arguments) {
        if (fragment != null && arguments != null) {
            // Copying the bundle means later puts on the caller's bundle do not reach the
            // fragment. Null arguments leave the fragment as it was.
            fragment.setArguments(new Bundle(arguments));
        }
        return fragment;
    }
}
