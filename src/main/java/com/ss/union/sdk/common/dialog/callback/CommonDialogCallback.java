package com.ss.union.sdk.common.dialog.callback;

/**
 * Which button of the common dialog was pressed.
 */
public interface CommonDialogCallback {
    /**
     * The strong button; the dialog is closed before this is called.
     */
    void onEnhanceClick();

    void onWeaknessClick();
}
