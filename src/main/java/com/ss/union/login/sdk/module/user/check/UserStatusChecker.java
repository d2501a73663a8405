package com.ss.union.login.sdk.module.user.check;

import android.text.TextUtils;

import com.ss.union.login.sdk.model.User;

/**
 * Whether a logged-in user still has to choose a nickname.
 */
public class UserStatusChecker {
    /**
     * A null user never needs one; a null or empty nickname does.
     */
    public static boolean needsNickname(User user) {
        return user != null && TextUtils.isEmpty(user.nickname);
    }
}
