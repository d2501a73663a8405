package com.ss.union.sdk.videoshare.error;

/**
 * Why a recording failed: the error code, and the message that belongs to it.
 */
public class RecordError {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        // Any code without a message of its own falls back to the general failure text.
        switch (errorCode) {
            case -2001:
                return "当前设备不支持录屏";
            case -2003:
                return "未获得存储权限，无法录屏";
            case -2006:
                return "存储空间不足，无法录屏";
            case -1004:
                return "您已取消录屏";
            default:
                return "录屏失败";
        }
    }
}
