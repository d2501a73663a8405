/*
 * Parses the backend's config reply into public fields: code from the top level, and the app ids,
 * switches and nested video and splash settings from its data object. Anything the reply lacks
 * keeps its default: code -1, json "", false, an empty VideoConfig and a null splashConfig.
 * VideoShareConfig is a separate Parcelable that writes and reads its four fields in one fixed
 * order.
 */
package com.ss.union.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's config reply: its code, the app ids and the server switches.
 */
public class GameSDKOption {
    /**
     * Stays -1 when no code could be read.
     */
    public int code = -1;
    /**
     * The data object as text; ConfigManager.saveOption stores it whole.
     */
    public String json = "";
    public String dyAppId;
    public String adAppId;
    public String apAppId;
    public boolean videoEnabled;
    public boolean shareEnabled;
    public boolean announceEnabled;
    public boolean realNameEnabled;
    public boolean privacyEnabled;
    public boolean debugEnabled;
    public boolean logEnabled;
    public boolean uploadEnabled;
    public VideoConfig videoConfig = new VideoConfig();
    /**
     * Null unless the reply's data held a splash_ad object.
     */
    public SplashAdConfig splashConfig;

    /** Reads the reply; a reply that is not JSON leaves code -1. */
    public void parse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // Read before the data check, so a reply of {"code":0} keeps code 0 and leaves every
            // other field at its default.
            code = root.optInt("code", -1);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            json = data.toString();
            // optString gives "" for a missing id.
            dyAppId = data.optString("dy_appID");
            adAppId = data.optString("ad_appID");
            apAppId = data.optString("ap_appID");
            videoEnabled = data.optBoolean("video_enabled");
            shareEnabled = data.optBoolean("share_enabled");
            announceEnabled = data.optBoolean("announce_enabled");
            realNameEnabled = data.optBoolean("real_name_enabled");
            privacyEnabled = data.optBoolean("privacy_enabled");
            debugEnabled = data.optBoolean("debug_enabled");
            logEnabled = data.optBoolean("log_enabled");
            uploadEnabled = data.optBoolean("upload_enabled");
            // fromJson(null) returns a config with both durations 0 when video_config is absent.
            videoConfig = VideoConfig.fromJson(data.optJSONObject("video_config"));
            JSONObject splash = data.optJSONObject("splash_ad");
            if (splash != null) {
                splashConfig = new SplashAdConfig(splash.optBoolean("enabled"), splash.optString("ad_id"),
                        splash.optString("group"));
            }
        } catch (JSONException e) {
            // Only the root parse throws in this method, since the opt getters do not, so a reply
            // that is not JSON leaves every field but code as it was.
            code = -1;
        }
    }

    /** The recording settings the server gives. */
    public static class VideoConfig {
        public int maxDuration;
        public int minDuration;

        /**
         * A null object or a missing key leaves the duration at 0.
         */
        public static VideoConfig fromJson(JSONObject json) {
            VideoConfig config = new VideoConfig();
            if (json != null) {
                config.maxDuration = json.optInt("max_duration");
                config.minDuration = json.optInt("min_duration");
            }
            return config;
        }

        /**
         * Uses the same keys as fromJson, so a round trip keeps both durations; the catch only
         * prints the exception.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("max_duration", maxDuration);
                json.put("min_duration", minDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /** The splash ad the server switches on. */
    public static class SplashAdConfig {
        private final boolean enabled;
        private final String adId;
        private final String group;

        /**
         * Package-private, so within this package only parse builds it.
         */
        SplashAdConfig(boolean enabled, String adId, String group) {
            this.enabled = enabled;
            this.adId = adId;
            this.group = group;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getAdId() {
            return adId;
        }

        public String getGroup() {
            return group;
        }
    }

    /** A server video the game shares: its path, id, cover and play count. */
    public static class VideoShareConfig implements Parcelable {
        public String videoPath;
        public int videoId;
        public String coverUrl;
        public int playCount;

        public VideoShareConfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is string, int, string, int, and createFromParcel must read in
            // exactly that order or the fields come back shifted.
            dest.writeString(videoPath);
            dest.writeInt(videoId);
            dest.writeString(coverUrl);
            dest.writeInt(playCount);
        }

        public static final Creator<VideoShareConfig> CREATOR = new Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel in) {
                VideoShareConfig config = new VideoShareConfig();
                config.videoPath = in.readString();
                config.videoId = in.readInt();
                config.coverUrl = in.readString();
                config.playCount = in.readInt();
                return config;
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };
    }
}
