package com.ss.union.login.sdk;

/**
 * A failed login, switch or bind, as the game's LoginCallback receives it.
 */
public class SwitchAccountResult {
    /**
     * Both fields are final, so a result cannot change after it is made.
     */
    private final int errorCode;
    private final String errorMsg;

    public SwitchAccountResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
