/*
 * Stores the server switches from the config reply in the SharedPreferences given to init. Each
 * copied switch gets its own key, and the whole reply's data object is kept as JSON under
 * config_option. The typed setters all write through put, which picks the editor method from the
 * value's runtime type and applies asynchronously. Switches without their own key are parsed from
 * the stored JSON on every read. init must run first, since every method uses prefs.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one store of the server switches, filled from the config reply.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Static and set only by init; it is null until then, so any call before init throws
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    private ConfigManager() {
    }

    public static void init(Context context, SharedPreferences preferences) {
        prefs = preferences;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the stored text on every call; a missing key gives "{}", and text that is not JSON
     * gives an empty object, so every option getter then returns false or "".
     */
    private JSONObject option() {
        try {
            return new JSONObject(prefs.getString("config_option", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A Boolean goes to putBoolean and an Integer to putInt, and anything else is cast to String.
     * For example, setCode(0) autoboxes to Integer and stores an int, while a value of another
     * non-String type throws ClassCastException.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public void setCode(int code) {
        put("config_code", code);
    }

    /** Keeps the whole reply; the switches below that GameSdkCore does not copy are read from it. */
    public void saveOption(GameSDKOption option) {
        // option.json stays "" when the reply had no data object; that "" fails to parse in
        // option(), so every switch read from it becomes false or "".
        put("config_option", option.json);
    }

    public void setDyAppId(String id) { put("dy_appID", id); }
    public void setAdAppId(String id) { put("ad_appID", id); }
    public void setApAppId(String id) { put("ap_appID", id); }
    public void setSplashAdId(String id) { put("splash_ad_id", id); }
    public void setVideoEnabled(boolean enabled) { put("video_enabled", enabled); }
    public void setShareEnabled(boolean enabled) { put("share_enabled", enabled); }
    public void setAnnounceEnabled(boolean enabled) { put("announce_enabled", enabled); }
    public void setRealNameEnabled(boolean enabled) { put("real_name_enabled", enabled); }
    public void setPrivacyEnabled(boolean enabled) { put("privacy_enabled", enabled); }
    public void setDebugEnabled(boolean enabled) { put("debug_enabled", enabled); }
    public void setLogEnabled(boolean enabled) { put("log_enabled", enabled); }
    public void setUploadEnabled(boolean enabled) { put("upload_enabled", enabled); }

    public void setVideoConfig(String json) {
        put("video_config", json);
    }

    public GameSDKOption.VideoConfig getVideoConfig() {
        try {
            // A missing key gives "{}", so both durations are 0; stored text that does not parse
            // gives the same default config.
            return GameSDKOption.VideoConfig.fromJson(new JSONObject(prefs.getString("video_config", "{}")));
        } catch (JSONException e) {
            return new GameSDKOption.VideoConfig();
        }
    }

    /** The anti-cheat settings: on or off, its level and its extra data. */
    public void updateSettings(boolean protectEnabled, int level, String extra) {
        // All three values go through one editor and one apply, so they are written together
        // rather than by three separate applies.
        prefs.edit().putBoolean("protect_enabled", protectEnabled).putInt("protect_level", level)
                .putString("protect_extra", extra).apply();
    }

    /**
     * Reads the copied key with false as the default, unlike the window switches below, which are
     * read from the stored JSON.
     */
    public boolean isRealNameRequired() {
        return prefs.getBoolean("real_name_enabled", false);
    }

    /**
     * optBoolean gives false when the key is missing or cannot be read as a boolean.
     */
    public boolean isRealNameWindowEnabled() { return option().optBoolean("real_name_window_enabled"); }
    public boolean isRealNameWindowClosable() { return option().optBoolean("real_name_window_closable"); }
    public boolean isRealNameWindowClosableInModeNone() { return option().optBoolean("real_name_window_closable_mode_none"); }
    public boolean isDeviceRealNameEnabled() { return option().optBoolean("device_real_name_enabled"); }
    public boolean isAccountRealNameEnabled() { return option().optBoolean("account_real_name_enabled"); }
    public boolean canMinorPlayIn22To8() { return option().optBoolean("minor_play_22_to_8"); }
    public boolean canUnverifiedPlayIn22To8() { return option().optBoolean("unverified_play_22_to_8"); }
    public boolean canPhonePlayIn22To8() { return option().optBoolean("phone_play_22_to_8"); }
    public boolean canAccountPlayIn22To8() { return option().optBoolean("account_play_22_to_8"); }
    public String getFloatBallIconUrl() { return option().optString("float_ball_icon_url"); }
    public String getGuestSetting() { return option().optString("guest_setting"); }
    public String getGuestSettingFallback() { return option().optString("guest_setting_fallback"); }

    /**
     * Each of these getters returns "" when nothing was saved under its key.
     */
    public String getAntiAddiInfoJson() { return prefs.getString("account_anti_addiction", ""); }
    public void saveAntiAddiInfo(String json) { put("account_anti_addiction", json); }
    public String getAntiAddictionInfo() { return prefs.getString("device_anti_addiction", ""); }
    public void saveAntiAddictionInfo(String json) { put("device_anti_addiction", json); }
    public String getRealNameConfig() { return prefs.getString("real_name_config", ""); }
    public void saveRealNameConfig(String json) { put("real_name_config", json); }
}
