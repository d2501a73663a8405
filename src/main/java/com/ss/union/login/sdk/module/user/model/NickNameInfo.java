package com.ss.union.login.sdk.module.user.model;

/**
 * The nickname the backend stored.
 */
public class NickNameInfo {
    /**
     * Stays null until something assigns it.
     */
    public String nickName;
}
