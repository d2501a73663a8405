/*
 * Small view helpers that show short toasts, read the screen width in pixels and set a view's
 * background resource; each helper except getScreenWidth skips a null context or view.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class UiUtils {

    public static int getScreenWidth(Context context) {
        // Has no null check, so a null context throws NullPointerException.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showMessageWithGravity(Context context, String message, int gravity) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // The gravity flags place the toast, and the two zero offsets keep it exactly at that
        // anchor.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, int stringId) {
        if (context != null) {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setViewBackground(View view, int backgroundId) {
        if (view != null) {
            view.setBackgroundResource(backgroundId);
        }
    }
}
