package com.ss.union.gamecommon.app;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's plain pages.
 */
public class AbsFragment extends Fragment {
}
