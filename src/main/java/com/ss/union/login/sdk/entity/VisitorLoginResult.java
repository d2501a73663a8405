package com.ss.union.login.sdk.entity;

import com.ss.union.login.sdk.model.User;

/**
 * The outcome of a visitor login: the user, or the error.
 */
public class VisitorLoginResult {
    /**
     * Same fields as LoginResult, with no login type and a long error code.
     */
    public User user;
    public long errorCode;
    public String errorMsg;
    public String errorDetail;
}
