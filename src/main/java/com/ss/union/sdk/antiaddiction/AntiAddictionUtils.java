package com.ss.union.sdk.antiaddiction;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.model.User;

public class AntiAddictionUtils {

    /**
     * 是否需要执行限制的防沉迷用户，游客用户，或者特殊配置
     */
    static boolean isRestrictedUser(User user) {
        if (null == user) {
            return false;
        }

        // Guests without a valid real name are restricted; a GUEST setting, primary or fallback,
        // restricts any user without one.
        boolean limitGuest = !user.realNameValid && LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType);
        return limitGuest || isGuestSetting(user.realNameValid) || isGuestSettingFallback(user.realNameValid);
    }

    static boolean isGuestSetting(boolean realNameValid) {
        // Same rule as the fallback check, using the primary guest setting.
        return !realNameValid && "GUEST".equals(ConfigManager.getInstance().getGuestSetting());
    }

    private static boolean isGuestSettingFallback(boolean realNameValid) {
        return !realNameValid && "GUEST".equals(ConfigManager.getInstance().getGuestSettingFallback());
    }
}
