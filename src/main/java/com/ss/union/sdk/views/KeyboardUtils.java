/*
 * Static helpers that hide, toggle or show the soft keyboard through the InputMethodManager, and
 * guess from window geometry whether it is showing. Methods taking a Context first resolve an
 * Activity with ActivityUtils.getActivity and return early when none is found. The dialog helpers
 * apply the same logic to a dialog's own window.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ss.union.login.sdk.util.ActivityUtils;

public class KeyboardUtils {

    /**
     * Uses the window token of the activity's focused view, so nothing happens when no view holds
     * focus or the input method is inactive.
     */
    public static void hideKeyboard(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mInputMethodManager != null && mInputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null) {
                mInputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Any view attached to the target window works, since only its window token reaches the input
     * method.
     */
    public static void hideKeyboardFromView(Context context, View view) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null || view == null) {
            return;
        }

        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mInputMethodManager != null && mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED toggling opens a closed keyboard and closes an open one, so the result depends
     * on the current state.
     */
    public static void toggleKeyboard(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

    }

    public static void showKeyboard(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The input method shows the keyboard for the focused view, so focus is requested
            // before the show call.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Treats a gap of 400 pixels or more between decor height and visible bottom as an open
     * keyboard: height 2000 with bottom 1500 gives 500, so true; bottom 1900 gives 100, so false.
     * The activity must not be null.
     */
    public static boolean isKeyboardShowing(Activity activity) {
        // 获取当前屏幕内容的高度
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // 获取View可见区域的bottom
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return screenHeight - rect.bottom >= 400;
    }

    /**
     * Same height check as isKeyboardShowing, on the dialog's window; a null dialog or window
     * yields false.
     */
    public static boolean isDialogKeyboardShowing(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return false;
        }
        Window window = dialog.getWindow();
        // 获取当前屏幕内容的高度
        int screenHeight = window.getDecorView().getHeight();
        // 获取View可见区域的bottom
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        return screenHeight - rect.bottom >= 400;
    }

    public static void hideDialogKeyboard(Dialog dialog){
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // The decor view supplies both the context and the window token used for hiding.
        View decorView = dialog.getWindow().getDecorView();
        KeyboardUtils.hideKeyboardFromView(decorView.getContext(),decorView);
    }
}
