package com.ss.union.login.sdk;

/**
 * Every backend URL the SDK calls, built from one base address. The base comes from the system
 * property "lg.sdk.base_url" or from setBaseUrl; the SDK names no host of its own.
 */
public class LoginUrls {
    /**
     * Stored without its trailing slash, so each path below can start with a slash of its own.
     */
    private static String baseUrl;

    /**
     * These fields are not final: every field from here to reportUrl is reassigned on each
     * setBaseUrl call, so a copy kept elsewhere can still point at an older base.
     */
    public static String CONFIG_URL;
    public static String ANNOUNCE_URL;
    public static String CROSS_PROMOTION_URL;
    public static String AUTO_LOGIN_URL;
    public static String VISITOR_LOGIN_URL;
    public static String TOKEN_LOGIN_URL;
    public static String ONE_KEY_LOGIN;
    public static String PHONE_CODE_LOGIN;
    public static String CLOUD_PHONE_LOGIN;
    public static String NICK_NAME_RANDOM;
    public static String NICK_NAME_UPDATE;
    public static String IDENTIFY_URL;
    public static String TOKEN_IDENTIFY_URL;
    public static String ADULT_STATUS_URL;
    public static String REMAINING_TIME_URL;
    public static String UPLOAD_VIDEO_URL;
    public static String SHARE_DOUYIN_URL;
    public static String APP_LOG_URL;
    public static String APP_LOG_EVENT_URL;
    public static String FEEDBACK_TYPES_URL;
    public static String FEEDBACK_SUBMIT_URL;
    public static String FEEDBACK_STATUS_URL;
    public static String FEEDBACK_UPLOAD_URL;
    public static String FEEDBACK_RECORDS_URL;
    public static String FEEDBACK_DETAIL_URL;
    public static String FEEDBACK_MESSAGE_URL;
    public static String CUSTOMER_SERVICE_URL;
    public static String CREATE_ORDER_URL;
    public static String PAY_SUPPORT_URL;
    public static String VAPP_PAGE_URL;
    public static String VAPP_COUPON_COUNT_URL;
    public static String VAPP_COUPON_CONSUME_URL;
    public static String popupUrl;
    public static String reportUrl;

    static {
        // Runs once, when the class loads, so setting the property afterwards changes nothing
        // unless setBaseUrl is called again.
        setBaseUrl(System.getProperty("lg.sdk.base_url", "http://localhost"));
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The method is synchronized, so two calls cannot mix their assignments; code that reads the
     * fields takes no lock.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        CONFIG_URL = baseUrl + "/game_sdk/config";
        ANNOUNCE_URL = baseUrl + "/game_sdk/announce";
        CROSS_PROMOTION_URL = baseUrl + "/game_sdk/cross_promotion";
        AUTO_LOGIN_URL = baseUrl + "/game_sdk/login/auto";
        VISITOR_LOGIN_URL = baseUrl + "/game_sdk/login/visitor";
        TOKEN_LOGIN_URL = baseUrl + "/game_sdk/login/token";
        ONE_KEY_LOGIN = baseUrl + "/game_sdk/login/one_key";
        PHONE_CODE_LOGIN = baseUrl + "/game_sdk/login/phone_code";
        CLOUD_PHONE_LOGIN = baseUrl + "/game_sdk/login/cloud_phone";
        NICK_NAME_RANDOM = baseUrl + "/game_sdk/nickname/random";
        NICK_NAME_UPDATE = baseUrl + "/game_sdk/nickname/update";
        IDENTIFY_URL = baseUrl + "/game_sdk/real_name/identify";
        TOKEN_IDENTIFY_URL = baseUrl + "/game_sdk/real_name/token_identify";
        ADULT_STATUS_URL = baseUrl + "/game_sdk/real_name/adult_status";
        REMAINING_TIME_URL = baseUrl + "/game_sdk/anti_addiction/remaining_time";
        UPLOAD_VIDEO_URL = baseUrl + "/game_sdk/video/upload";
        SHARE_DOUYIN_URL = baseUrl + "/game_sdk/video/share";
        APP_LOG_URL = baseUrl + "/game_sdk/app_log";
        APP_LOG_EVENT_URL = baseUrl + "/game_sdk/app_log/event";
        FEEDBACK_TYPES_URL = baseUrl + "/game_sdk/feedback/types";
        FEEDBACK_SUBMIT_URL = baseUrl + "/game_sdk/feedback/submit";
        FEEDBACK_STATUS_URL = baseUrl + "/game_sdk/feedback/status";
        FEEDBACK_UPLOAD_URL = baseUrl + "/game_sdk/feedback/upload";
        FEEDBACK_RECORDS_URL = baseUrl + "/game_sdk/feedback/records";
        FEEDBACK_DETAIL_URL = baseUrl + "/game_sdk/feedback/detail";
        FEEDBACK_MESSAGE_URL = baseUrl + "/game_sdk/feedback/message";
        CUSTOMER_SERVICE_URL = baseUrl + "/game_sdk/customer_service";
        CREATE_ORDER_URL = baseUrl + "/game_sdk/pay/create_order";
        PAY_SUPPORT_URL = baseUrl + "/game_sdk/pay/can_pay";
        // The vapp endpoints sit directly under the base, outside /game_sdk.
        VAPP_PAGE_URL = baseUrl + "/vapp/page";
        VAPP_COUPON_COUNT_URL = baseUrl + "/vapp/coupon/count";
        VAPP_COUPON_CONSUME_URL = baseUrl + "/vapp/coupon/consume";
        popupUrl = baseUrl + "/game_sdk/privacy/popup";
        reportUrl = baseUrl + "/game_sdk/report";
    }
}
