/*
 * Sends every login-page show, click and result event as a light event under one fixed event name,
 * so the three report methods differ only in name and the params map decides what is logged.
 * getLaunchStatus turns account types into the status value that is reported.
 */
package com.ss.union.login.sdk.module.user.report;

import com.ss.union.login.sdk.util.EventLogger;

import java.util.Map;

/**
 * The login pages' show, click and result events.
 */
public class UserEventReporter {
    private static final String EVENT = "ohayoo_sdk_launch";

    public static void report(Map<String, String> params) {
        EventLogger.logLightEvent(EVENT, params);
    }

    public static void reportShow(Map<String, String> params) {
        report(params);
    }

    public static void reportClick(Map<String, String> params) {
        report(params);
    }

    public static void reportResult(Map<String, String> params) {
        report(params);
    }

    /** The launch status an account type is reported as. */
    public static String getLaunchStatus(String accountType) {
        if ("phone".equals(accountType) || "cloud_phone".equals(accountType)) {
            return "mobile_phone";
        }
        if ("guest".equals(accountType)) {
            return "visitor";
        }
        // Any other account type, null included, is returned unchanged.
        return accountType;
    }
}
