/*
 * Enumerates switch-account error outcomes, each pairing a fixed negative code with a message
 * text, read through plain getters.
 */
package com.ss.union.login.sdk.error;

/**
 * 切换账号操作的错误代码枚举
 * <p>
 * 定义切换账号过程中可能出现的错误状态，包括当前未登录、用户取消切换。
 */
public enum SwitchAccountError {
    UN_LOGIN(-4001, "当前未登录，无须切换帐号"),
    CANCEL_SWITCH(-1004, "用户取消切换账户"),
    ;

    final int code;
    final String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    SwitchAccountError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
