package com.ss.union.gamecommon.util;

public class ActivityBackHelper {
    /** A page that handles back itself returns true. */
    public interface OnBackPressListener {
        /**
         * False means the page did not handle back.
         */
        boolean onBackPressed();
    }
}
