/*
 * Stand-in for the analytics SDK's id observer.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface b_2 {
    void onIdLoaded(String deviceId, String installId, String ssid);

    void onRemoteIdGet(boolean isNewUser, String deviceId, String installId, String ssid, String bdDid, String adId, String clientUdid);

    void onRemoteConfigGet(boolean isUpdatedFromServer, JSONObject configInfo);

    void onAbVidsChange(String vids, String externalAbVids);

    void onRemoteAbConfigGet(boolean isUpdatedFromServer, JSONObject abVidsInfo);
}
