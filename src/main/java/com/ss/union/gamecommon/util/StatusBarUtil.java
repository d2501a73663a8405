/*
 * Colours an activity's status bar and can later put back the colour it had before the first
 * change. The first setColor after the last restore saves the window's colour in a static field;
 * restore writes it back and clears it.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the status bar of an SDK screen and gives the game's back.
 */
public class StatusBarUtil {
    private static Integer savedColor;

    public static void setup(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setColor(Activity activity, int color, boolean lightBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (savedColor == null) {
            savedColor = window.getStatusBarColor();
        }
        setup(activity);
        window.setStatusBarColor(color);
    }

    public static void restore(Activity activity) {
        if (activity != null && savedColor != null) {
            activity.getWindow().setStatusBarColor(savedColor);
            savedColor = null;
        }
    }
}
