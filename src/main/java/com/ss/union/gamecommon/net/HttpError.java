package com.ss.union.gamecommon.net;

/**
 * A failed request: the server's error code and message, or a local failure with code -1.
 */
public class HttpError extends Exception {
    private final int code;
    private String logId;

    public HttpError(String message) {
        this(-1, message);
    }

    public HttpError(int code, String message) {
        super(message);
        // Zero becomes -1, so callers never see code 0. Both getters return this value.
        this.code = code == 0 ? -1 : code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
