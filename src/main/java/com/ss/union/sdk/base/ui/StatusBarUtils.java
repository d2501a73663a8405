/*
 * Changes the status bar of the window behind a DialogFragment's dialog. Each method first
 * resolves that window and does nothing when the fragment, its dialog or the window is null, for
 * instance before the dialog exists.
 */
package com.ss.union.sdk.base.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of the SDK's dialog window.
 */
public class StatusBarUtils {

    private static Window window(DialogFragment fragment) {
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        return dialog == null ? null : dialog.getWindow();
    }

    public static void setTransparentStatusBar(DialogFragment fragment) {
        Window window = window(fragment);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The window draws the bar background only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
            // so the transparent color needs the flag; setStatusBarColor needs API 21 or later.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void enableStatusBar(DialogFragment fragment) {
        Window window = window(fragment);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void disableStatusBar(DialogFragment fragment) {
        Window window = window(fragment);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setStatusBarColor(DialogFragment fragment, String color) {
        Window window = window(fragment);
        if (window != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    public static void setStatusBarDarkText(DialogFragment fragment, boolean dark) {
        Window window = window(fragment);
        if (window != null) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Sets or clears only the light-status-bar bit and keeps the other visibility flags;
            // with the bit set, the bar draws dark icons on API 23 and later.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform dimension from the system resources, so no window is needed; returns
        // 0 when the resource is missing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
