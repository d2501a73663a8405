package com.ss.union.sdk.base.ui;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the SDK's dialogs that are still up when init ends.
 */
public class UiHelper {
    private static final List<Dialog> DIALOGS = new ArrayList<>();

    public static synchronized void dismissAll() {
        for (Dialog dialog : DIALOGS) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Emptied even of dialogs that had already closed.
        DIALOGS.clear();
    }
}
