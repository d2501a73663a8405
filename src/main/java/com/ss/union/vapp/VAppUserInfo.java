package com.ss.union.vapp;

import android.content.Context;

import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

/**
 * The logged-in user as the floating ball's pages see it, refreshed after each login.
 */
public class VAppUserInfo {
    static volatile String openId;
    static volatile String token;

    public static void refreshUserInfo(Context context) {
        // Before AppData is ready, both fields are cleared as for a logged-out user.
        User user = AppData.isInitialized() ? AppData.getInstance().getUser() : null;
        openId = user == null ? null : user.openId;
        token = user == null ? null : user.token;
    }
}
