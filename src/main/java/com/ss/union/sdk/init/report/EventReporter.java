/*
 * Sends analytics events and debug logs as JSON posts to the report endpoint through one shared
 * OkHttp client. init builds a single instance whose base header is filled once from the package,
 * signature, config and SDK versions. fullHeader merges that header with the static ids, the
 * current user and any user info at send time. reportEvent, reportEventWithCallback and the static
 * onEvent all end in sendLog, which wraps one event in an array and posts it asynchronously;
 * reportLogs posts a log array instead. init must run before any send, because the static entry
 * points do nothing while instance is null.
 */
package com.ss.union.sdk.init.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.applog.AppLogClient;
import com.ss.union.gamecommon.net.RequestInterceptor;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.AppIdParser;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EventReporter {

    private final OkHttpClient httpClient;
    private final JSONObject header;

    /**
     * Double-checked locking on the volatile instance: later calls, even with another config, keep
     * the first reporter.
     */
    public static void init(Context context, AppConfig config) {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(context, config);
                }
            }
        }
    }

    private static volatile EventReporter instance;

    /**
     * Null until init has run.
     */
    public static EventReporter getInstance() {
        return instance;
    }

    private EventReporter(Context context, AppConfig config) {
        // Every request, from sendLog and from reportLogs alike, goes through RequestInterceptor.
        httpClient = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
        header = new JSONObject();
        fillHeaderInfo(context, config);
    }

    private void fillHeaderInfo(Context context, AppConfig config) {
        try {
            // Each block has its own catch, so a failure such as a missing package info drops only
            // that block's fields and the rest of the header is still filled.
            String appInfo = AppIdParser.parse(config.getAppId());
            JSONObject appIdJson = new JSONObject(appInfo);
            // setLocalAppId can override this value per request through fullHeader.
            header.put("local_app_id", appIdJson.optString("appID"));
        } catch (Throwable ignored) {
        }
        try {
            String packageName = context.getPackageName();
            header.put("package", packageName);
            header.put("os", "Android");
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            header.put("app_version", versionName);
            header.put("version_code", versionCode);
            if (packageInfo.applicationInfo != null) {
                int labelRes = packageInfo.applicationInfo.labelRes;
                // A labelRes of 0 means the label is not a string resource, so display_name is
                // left out.
                if (labelRes > 0) {
                    header.put("display_name", context.getString(labelRes));
                }
            }
            header.put("channel", config.getChannel());
        } catch (Throwable ignored) {
        }
        try {
            // Only the first signature is hashed into sig_hash; with no signatures or a null hash,
            // the field is left out.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
                Signature sig = pi.signatures[0];
                if (sig != null) {
                    String sigHash = HashUtils.hash(sig.toByteArray());
                    if (sigHash != null) {
                        header.put("sig_hash", sigHash);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            header.put("sdk_type", "lg_sdk");
            header.put("sdk_version", 1681);
            header.put("sdk_version_name", "1.6.8.1");
            header.put("applog_version", "5.3.0");
            header.put("dy_version", "0.0.1.3");
            header.put("tt_version", "0.0.1.2");
            // Placed last in its block, so a failing ad SDK call still leaves the fixed version
            // fields above set.
            header.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
        } catch (Throwable ignored) {
        }
    }

    /**
     * 上报事件
     *
     * @param tag       模块标识
     * @param label     欲上报的事件类型
     * @param eventType 事件类型描述
     */
    public void reportEvent(String tag, String label, String eventType) {
        reportEventWithCallback(tag, label, eventType, null);
    }

    /**
     * 上报事件（带回调）
     *
     * @param tag       模块标识
     * @param label     欲上报的事件类型
     * @param eventType 事件类型描述
     * @param callback  回调
     */
    public void reportEventWithCallback(String tag, String label, String eventType, ReportCallback callback) {
        // Sends no event value, error code, trace id or extra map, and a value of 0.
        reportEventDetail(tag, label, eventType, null, 0, 0L, null, null, callback);
    }

    private void reportEventDetail(String tag, String label, String eventType,
                                   String eventValue, int errorCode, long value,
                                   String loginTraceId, Map<String, Object> extra,
                                   ReportCallback callback) {
        // An event without a label is dropped silently, and the callback is never called.
        if(TextUtils.isEmpty(label))
            return;

        JSONObject contentJson = new JSONObject();
        try {
            if(!TextUtils.isEmpty(eventType))
                contentJson.put("event_type_value", eventType);
            // A zero error code and empty strings are left out rather than sent as empty fields.
            // Extra entries with an empty key or a null value are skipped, and an extra key may
            // overwrite a field set above.
            if(errorCode!=0)
                contentJson.put("error_code", errorCode);
            if(!TextUtils.isEmpty(loginTraceId))
                contentJson.put("logid", loginTraceId);
            if(!TextUtils.isEmpty(eventValue))
                contentJson.put("event_value", eventValue);
            if(extra!=null && !extra.isEmpty()) {
                for(Map.Entry<String, Object> entry:extra.entrySet()) {
                    String key = entry.getKey();
                    Object item = entry.getValue();
                    if(!TextUtils.isEmpty(key) && item!=null)
                        contentJson.put(key, item);
                }
            }
        } catch (Throwable ignored) {
        }
        // Every detailed event uses the same fixed category string.
        sendLog("umeng", tag, label, value, contentJson, callback);
    }

    /**
     * content is changed in place: category, tag, label, value and datetime overwrite any
     * same-named keys, and with onEvent this is the caller's own object.
     */
    private void sendLog(String category, String tag, String label, long value, JSONObject content, final ReportCallback callback) {
        try {
            JSONObject bodyData = new JSONObject();
            bodyData.put("magic_tag", "ss_app_log");
            bodyData.put("header", fullHeader());

            JSONArray eventArray = new JSONArray();

            content.put("category", category);
            content.put("tag", tag);
            content.put("label", label);
            content.put("value", value);
            // The timestamp is local device time to the second, formatted with the default locale
            // and time zone.
            content.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

            eventArray.put(content);
            bodyData.put("event", eventArray);

            // The current time in milliseconds is added as a query parameter on each post.
            String url = LoginUrls.reportUrl + "?timestamp=" + System.currentTimeMillis();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyData.toString().getBytes("UTF-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(requestBody)
                    .build();

            // Callbacks run on an OkHttp worker thread. Any HTTP response counts as success
            // whatever its status; only a transport failure stores the content through
            // AppLogClient and reports failure.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Kept for the batch sender, which uploads it at the next start.
                    AppLogClient.store(content);
                    if(callback!=null)
                        callback.onFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response is closed unread to release the connection.
                    response.close();
                    if(callback!=null)
                        callback.onSuccess();
                }
            });
        } catch (Throwable e) {
            // An exception while building the request reports failure but, unlike a network
            // failure, does not store the content.
            if(callback!=null)
                callback.onFailure();
        }
    }

    /**
     * When non-empty, these static values override the matching header fields on every later
     * request, even for a reporter already built; null or empty leaves the base field in place.
     */
    private static volatile String localAppId;
    private static volatile String appId;
    private static volatile String channel;
    private static volatile AppData appData;
    /**
     * Guarded by the instance lock through setUserInfo and fullHeader.
     */
    private final JSONObject userInfo = new JSONObject();

    /** Builds the reporter with the config the game passed to init. */
    public static void init(Context context) {
        init(context, GameSdkCore.getInstance().getConfig());
    }

    public static EventReporter getInstance(Context context) {
        return instance;
    }

    public static void setLocalAppId(String id) {
        localAppId = id;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setChannel(String name) {
        channel = name;
    }

    public static void setAppData(AppData data) {
        appData = data;
    }

    /** Extra user fields sent in the header from now on. */
    public synchronized void setUserInfo(Map<String, Object> info) {
        // Entries are added over earlier ones, and a repeated key replaces its old value; with a
        // null map the exception is caught and nothing is added.
        try {
            for (Map.Entry<String, Object> entry : info.entrySet()) {
                userInfo.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignored) {
        }
    }

    /** An event with its content already built; dropped, like every event, without a label. */
    public static void onEvent(String tag, String label, long value, JSONObject extra) {
        // Reads the volatile instance once, so the null check and the send use the same reporter.
        EventReporter reporter = instance;
        if (reporter == null || TextUtils.isEmpty(label)) {
            return;
        }
        // No callback is passed, and a null extra is replaced by an empty object.
        reporter.sendLog("umeng", tag, label, value, extra == null ? new JSONObject() : extra, null);
    }

    /** Debug logs, sent as the event list. */
    public static void reportLogs(JSONArray logs) {
        EventReporter reporter = instance;
        if (reporter == null || logs == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", reporter.fullHeader());
            // The logs go under debug_logs, not event, with no category, tag or label added;
            // success and failure are both ignored.
            body.put("debug_logs", logs);
            Request request = new Request.Builder()
                    .url(LoginUrls.reportUrl + "?timestamp=" + System.currentTimeMillis())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString().getBytes("UTF-8")))
                    .build();
            reporter.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /** The fixed header, the ids set by init and the current user. */
    private synchronized JSONObject fullHeader() throws org.json.JSONException {
        // Copies the base header through its JSON text so requests never change it. Fields merge
        // in the order base, static ids, open_id, user info, so the last wins: a user info key
        // channel overrides the value from setChannel.
        JSONObject full = new JSONObject(header.toString());
        if (!TextUtils.isEmpty(localAppId)) full.put("local_app_id", localAppId);
        if (!TextUtils.isEmpty(appId)) full.put("app_id", appId);
        if (!TextUtils.isEmpty(channel)) full.put("channel", channel);
        // open_id is added only when app data is set and holds a user.
        User user = appData == null ? null : appData.getUser();
        if (user != null) full.put("open_id", user.openId);
        java.util.Iterator<String> keys = userInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            full.put(key, userInfo.get(key));
        }
        return full;
    }

    public interface ReportCallback {
        void onSuccess();
        void onFailure();
    }
}
