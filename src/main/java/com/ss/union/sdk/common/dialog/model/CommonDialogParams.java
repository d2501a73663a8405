package com.ss.union.sdk.common.dialog.model;

import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;

/**
 * What the common dialog shows: title, description, a strong and a weak button, and the callback.
 */
public class CommonDialogParams {
    public String title;
    public String description;
    public String enhanceBtnText;
    public String weaknessBtnText;
    public boolean singleButton;
    /** What the weak button does: go back, close, or neither. */
    public boolean weaknessBtnBackState;
    public boolean weaknessBtnCloseState;
    public boolean weaknessBtnState;
    /**
     * May be null; the fragment checks before calling it.
     */
    public CommonDialogCallback callback;
}
