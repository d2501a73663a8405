/*
 * Builds JSON payloads for analytics and debug logging and hands them to EventReporter. The
 * logEvent overloads fill in defaults and all end in the eight-argument form, which adds each
 * optional field only when it carries a value. logLightEvent packs string pairs into a nested JSON
 * string under a fixed event type. The debug path builds tagged, timestamped objects and reports
 * them only when GameSdkCore is in debug mode. A code-to-key table and a fixed set of event names
 * are filled when the class loads.
 */
package com.ss.union.login.sdk.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.sdk.init.report.EventReporter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    /**
     * Maps error codes -1 through -5, -1001 and -1002 to string keys; SparseArray.get returns null
     * for any other code.
     */
    public static class ErrorMessages {
        public static SparseArray<String> messages = new SparseArray<>();

        static {
            messages.put(-1, "douyin_common_error");
            messages.put(-2, "douyin_user_cancel_error");
            messages.put(-3, "douyin_send_fail");
            messages.put(-4, "douyin_auth_denied");
            messages.put(-5, "douyin_unsupported");
            messages.put(-1001, "douyin_app_un_installed");
            messages.put(-1002, "douyin_app_un_sup");
        }
    }

    /**
     * The shorter overloads default eventValue and logId to null, errorCode to 0 and duration to
     * 0L. Params stays null unless the eight-argument form is called directly.
     */
    public static void logEvent(String type, String name, String eventType) {
        logEvent(type, name, eventType, null);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue) {
        logEvent(type, name, eventType, eventValue, 0);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue, int errorCode) {
        logEvent(type, name, eventType, eventValue, errorCode, 0L);
    }

    public static void logEvent(String type, String name, String eventType, int errorCode) {
        logEvent(type, name, eventType, null, errorCode, 0L);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue, int errorCode, long duration) {
        logEvent(type, name, eventType, eventValue, errorCode, duration, null);
    }

    public static void logEvent(String type, String name, String eventType, int errorCode, long duration) {
        logEvent(type, name, eventType, null, errorCode, duration, null);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue, int errorCode, long duration, String logId) {
        logEvent(type, name, eventType, eventValue, errorCode, duration, logId, null);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue, int errorCode, String logId) {
        logEvent(type, name, eventType, eventValue, errorCode, 0L, logId, null);
    }

    public static void logEvent(String type, String name, String eventType, String eventValue, int errorCode, long duration, String logId, Map<String, Object> params) {
        // An empty or null name drops the event entirely, so nothing reaches EventReporter.
        if (TextUtils.isEmpty(name)) {
            return;
        } else {
            JSONObject extra = new JSONObject();

            try {
                if (!TextUtils.isEmpty(eventType)) {
                    extra.put("event_type_value", eventType);
                }

                // Zero counts as no error, so error_code is omitted. For example, errorCode 5 with
                // eventType "click" and nothing else gives
                // {"event_type_value":"click","error_code":5}.
                if (errorCode != 0) {
                    extra.put("error_code", errorCode);
                }

                if (!TextUtils.isEmpty(logId)) {
                    extra.put("logid", logId);
                }

                if (!TextUtils.isEmpty(eventValue)) {
                    extra.put("event_value", eventValue);
                }

                // Params are written last, so a params key such as error_code replaces the value
                // set above. Entries with an empty key or a null value are skipped.
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && value != null) {
                            extra.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException is only printed; the partly filled object is still reported
                // below.
                e.printStackTrace();
            }

            EventReporter.onEvent(type, name, duration, extra);
        }
    }

    /**
     * Fixed set of eleven event names, filled once by the static block when the class loads.
     */
    public static final Set<String> eventNames = new HashSet<>();

    static {
        eventNames.add("click_start");
        eventNames.add("click_pause");
        eventNames.add("click_continue");
        eventNames.add("click_install");
        eventNames.add("click_open");
        eventNames.add("download_finish");
        eventNames.add("download_failed");
        eventNames.add("install_finish");
        eventNames.add("install_window_show");
        eventNames.add("click_item");
        eventNames.add("click_delete");
    }


    public static void logLightEvent(String eventName, Map<String, String> logData) {
        // Both a non-empty name and a non-null map are required; an empty map still sends
        // event_value "{}".
        if (TextUtils.isEmpty(eventName)) {
            return;
        } else if (logData == null) {
            return;
        } else {
            JSONObject extra = new JSONObject();

            try {
                extra.put("event_type_value", eventName);
                JSONObject content = new JSONObject();

                // Pairs with an empty key or value are dropped. The surviving pairs form a JSON
                // object whose text, not the object itself, is stored as event_value.
                for (Map.Entry<String, String> entry : logData.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        content.put(key, value);
                    }
                }

                extra.put("event_value", content.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Light events always use the type Light_GAME and zero duration.
            EventReporter.onEvent("Light_GAME", eventName, 0L, extra);
        }
    }

    public static void sendDebugLogs(JSONArray logs) {
        // Outside debug mode the logs are discarded without being reported.
        if (!GameSdkCore.getInstance().isDebugMode()) {
            return;
        } else {
            EventReporter.reportLogs(logs);
        }
    }

    public static void logDebugEvent(String category, String subCategory, Map<String, Object> params) {
        // Checking here skips building a payload that would be discarded; sendDebugLogs checks
        // debug mode again before reporting.
        if (!GameSdkCore.getInstance().isDebugMode()) {
            return;
        } else {
            JSONObject log = buildDebugEvent(category, subCategory, params);
            sendDebugLog(log);
        }
    }

    /**
     * Builds the payload regardless of debug mode. Category and sub_category are added only when
     * non-empty.
     */
    public static JSONObject buildDebugEvent(String category, String subCategory, Map<String, Object> params) {
        JSONObject extra = new JSONObject();

        try {
            if (!TextUtils.isEmpty(category)) {
                extra.put("category", category);
            }

            if (!TextUtils.isEmpty(subCategory)) {
                extra.put("sub_category", subCategory);
            }

            JSONObject contentJson = new JSONObject();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        contentJson.put(key, value);
                    }
                }
            }

            // The params object is attached only if at least one entry passed the key and value
            // filter.
            if (contentJson.length() > 0) {
                extra.put("params", contentJson);
            }

            // Tag and event_time are always set; event_time is wall-clock milliseconds since the
            // epoch.
            extra.put("tag", "GAME_DEBUG");
            extra.put("event_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extra;
    }

    public static void sendDebugLog(JSONObject log) {
        // A null log is ignored. Otherwise the log is wrapped in a one-element array, so it takes
        // the batch path and its debug-mode check.
        if (log == null) {
            return;
        } else {
            JSONArray array = new JSONArray();
            array.put(log);
            sendDebugLogs(array);
        }
    }
}
