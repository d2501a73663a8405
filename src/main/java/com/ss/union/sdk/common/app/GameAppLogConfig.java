/*
 * Builds a lazily cached holder of several app ids by decoding the JSON string that AppIdParser
 * produces from an app id, preferring one saved under appID in the game_applog_stats preferences
 * over the argument.
 */
package com.ss.union.sdk.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.AppIdParser;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.debug.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAppLogConfig {
    public String appId;
    public String dyAppId;
    public String adAppId;
    public String apAppId;
    public String ttAppId;
    public String douyinAppId;
    private String configAppId;
    private boolean initialized;
    private static GameAppLogConfig instance;
    private SharedPreferences prefs;

    private GameAppLogConfig(Context context) {
        prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
    }

    public static GameAppLogConfig getInstance(Context context, String appId) {
        // Only an initialized instance is reused; after a JSONException the fresh instance is
        // returned without initialized set, so the next call builds and parses again.
        if (instance != null && instance.initialized) {
            return instance;
        }
        instance = new GameAppLogConfig(context);
        try {
            // The stored appID wins over the argument, which is used only when the stored value is
            // empty.
            instance.configAppId = instance.prefs.getString("appID", "");
            if (StringUtils.isEmpty(instance.configAppId)) {
                instance.configAppId = appId;
            }
            String str = AppIdParser.parse(instance.configAppId);
            DebugLogger.log("LightGameLog", "local appId json\uff1a" + str);
            JSONObject jSONObject = new JSONObject(str);
            // optString gives an empty string for a missing key, so absent ids become empty
            // strings instead of null.
            instance.dyAppId = jSONObject.optString("dy_appID");
            instance.adAppId = jSONObject.optString("ad_appID");
            instance.apAppId = jSONObject.optString("ap_appID");
            instance.ttAppId = jSONObject.optString("tt_appID");
            instance.appId = jSONObject.optString("appID");
            instance.douyinAppId = jSONObject.optString("douyin_platform_app_id");
            if (!TextUtils.isEmpty(instance.appId)) {
                // Written under local_appID, a different key from the appID read above.
                instance.prefs.edit().putString("local_appID", instance.appId).apply();
            }
            instance.initialized = true;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return instance;
    }
}
