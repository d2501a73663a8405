package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.model.User;

/**
 * The outcome of a token login: the user, or the error.
 */
public class LoginResult {
    /**
     * On success user is set. On failure errorCode, errorMsg and errorDetail (the log id) are set.
     */
    public User user;
    public String loginType;
    public int errorCode;
    public String errorMsg;
    public String errorDetail;
}
