/*
 * Sends real-name and anti-addiction tracking events through EventLogger and hands user details to
 * EventReporter. Dialog action codes are translated through a static table into the numeric value
 * logged as kv. The Light_GAME helpers fix the event category, and errorCode is 0 unless a verify
 * result passes one in. The realname show, success and fail methods instead send tag maps as light
 * events under one shared event name.
 */
package com.ss.union.sdk.antiaddiction.tracking;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class RealNameReporter {

    // 弹窗编号到上报值的映射
    private static Map<Integer, Integer> statusCodeMap = new HashMap<>();

    static {
        // Several action codes share a value: 105, 106 and 107 all log 6, and 201 and 202 both log
        // 1.
        statusCodeMap.put(100, 1);
        statusCodeMap.put(101, 2);
        statusCodeMap.put(102, 3);
        statusCodeMap.put(103, 4);
        statusCodeMap.put(104, 5);
        statusCodeMap.put(105, 6);
        statusCodeMap.put(106, 6);
        statusCodeMap.put(107, 6);
        statusCodeMap.put(108, 7);

        statusCodeMap.put(201, 1);
        statusCodeMap.put(202, 1);
        statusCodeMap.put(203, 2);
        statusCodeMap.put(204, 2);
        statusCodeMap.put(205, 3);
        statusCodeMap.put(206, 4);
    }

    private static void logEvent(String label, String tag, String value, long kv) {
        EventLogger.logEvent("Light_GAME", label, tag, value, 0, kv);
    }

    private static void logEventWithCode(String label, String tag, String value, int errorCode, long kv) {
        EventLogger.logEvent("Light_GAME", label, tag, value, errorCode, kv);
    }

    /**
     * 统计实名认证窗口是否可关闭
     */
    public static void reportWindowClose() {
        // isChina is the negation of mode-none and picks which closable setting is read; it also
        // sets kv to 2, or to 1 otherwise.
        boolean isChina = !AppData.getInstance().isModeNone();
        boolean closeForce = isChina ? ConfigManager.getInstance().isRealNameWindowClosable() : ConfigManager.getInstance().isRealNameWindowClosableInModeNone();
        logEvent("window_close_or_not", "real_name_window_close_or_not", closeForce ? "close" : "cannot_close", isChina ? 2 : 1);
    }

    /**
     * 实名认证窗口点击关闭按钮时上报
     */
    public static void reportCloseButtonClick(int actionType) {
        // actionType must be a key of statusCodeMap: for 204 kv is 2, while an unmapped key gives
        // null, and unboxing that to long throws NullPointerException.
        logEvent("click_button", "click_close_real_name_window", "", statusCodeMap.get(actionType));
    }

    public static void reportVerifyResult(boolean success, int actionType, int errorCode) {
        String status = success ? "success" : "fail";
        // errorCode goes into the event's error slot, which the plain logEvent path leaves at 0.
        logEventWithCode("verify_real_name", "real_name_result", status, errorCode, statusCodeMap.get(actionType));
    }

    /**
     * 防沉迷窗口点击确认按钮时上报
     */
    public static void reportConfirmButtonClick(int actionType) {
        logEvent("click_button", "click_confirm_anti_addiction_window", "", statusCodeMap.get(actionType));
    }

    public static void reportTimeUp() {
        // No action code applies here, so kv is 0.
        logEvent("inform_cp", "inform_cp_anti_addiction", "inform_time_up", 0);
    }

    /**
     * 将当前用户的 open_id、账号类型和是否成年交给事件上报
     */
    public static void reportUserInfo() {
        Map<String, Object> eventData = new HashMap<>();
        User user = AppData.getInstance().getUser();
        // Without a user, only is_adult is sent, taken from RealNameManager's anti-addiction
        // config; open_id and account_type are left out.
        if (user != null) {
            eventData.put("open_id", user.openId);
            eventData.put("account_type", user.accountType);
            eventData.put("is_adult", user.isAdult ? 1 : 0);
        } else {
            eventData.put("is_adult", RealNameManager.getInstance().getAntiAddiConfig().isAdult ? 1 : 0);
        }

        EventReporter.getInstance(GameSdkCore.getInstance().getContext()).setUserInfo(eventData);
    }

    /**
     * 实名认证弹窗展示时上报
     */
    public static void reportRealNameShow(String status) {
        Map<String, String> tags = new HashMap<>();
        tags.put("realname_show", status);
        EventLogger.logLightEvent("ohayoo_sdk_realname", tags);
    }

    /**
     * 实名认证成功时上报
     */
    public static void reportRealNameSuccess(String status) {
        Map<String, String> tags = new HashMap<>();
        tags.put("realname_result", "realname_success");
        tags.put("realname_status", status);
        EventLogger.logLightEvent("ohayoo_sdk_realname", tags);
    }

    /**
     * 实名认证失败的时候上报
     */
    public static void reportRealNameFail(String error) {
        Map<String, String> tags = new HashMap<>();
        tags.put("realname_result", "realname_fail");
        tags.put("realname_error", error);
        EventLogger.logLightEvent("ohayoo_sdk_realname", tags);
    }
}
