package com.ss.union.login.sdk.login;

import android.text.TextUtils;

/**
 * The message the game is given for a failed login.
 */
public class LoginErrors {
    /**
     * A null or empty message falls back to a fixed default text.
     */
    public static String getErrorMessage(String message) {
        return TextUtils.isEmpty(message) ? "登录失败,请稍后重试" : message;
    }
}
