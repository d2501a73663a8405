package com.ss.union.sdk.videoshare.result;

/**
 * The result of a share: code 0 for success, else the error code, with its message.
 */
public class ShareResult {
    private int code;
    private String message;

    /**
     * An empty result for the setters to fill. The code starts at 0.
     */
    public ShareResult() {
    }

    public ShareResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
