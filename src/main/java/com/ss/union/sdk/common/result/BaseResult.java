package com.ss.union.sdk.common.result;

import android.util.SparseArray;

/**
 * A code the SDK hands to the game, with the message its code stands for.
 */
public class BaseResult {
    protected final SparseArray<String> errorMessages = new SparseArray<>();
    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // A code with no message gives an empty string, not null.
        return errorMessages.get(code, "");
    }
}
