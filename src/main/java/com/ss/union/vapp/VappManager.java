/*
 * Builds the ball's page URL and makes two form POSTs about ad coupons, each carrying the player's
 * open_id and token from VAppUserInfo. The coupon count is cached in adVolumeCount: both the
 * refresh and the consume replies update it, and getAdVolumeCount() reads it. The callback work
 * for each reply is handed to TaskScheduler.
 */
package com.ss.union.vapp;

import android.content.Context;
import android.net.Uri;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.base.ui.TaskScheduler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The floating ball's backend: its page, its icon, and the player's ad coupons.
 */
public class VappManager {
    public interface ConsumeCallback {
        void onSuccess(String resource);

        void onFail(int err, String msg);
    }

    private static volatile int adVolumeCount;

    /**
     * The values are whatever VAppUserInfo last held, and they may be null before a login refresh.
     */
    private static List<KeyValue> identity() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("open_id", VAppUserInfo.openId));
        params.add(new KeyValue("token", VAppUserInfo.token));
        return params;
    }

    /** The ball's page for the logged-in player, with the device facts the game allowed. */
    public static String getMobileUrl() {
        Uri.Builder url = Uri.parse(LoginUrls.VAPP_PAGE_URL).buildUpon();
        // Null identity values are left out instead of being added as empty parameters.
        for (KeyValue param : identity()) {
            if (param.getValue() != null) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // This is empty unless VDeviceInfoManager was enabled and initialised.
        for (Map.Entry<String, String> info : VDeviceInfoManager.getInfo().entrySet()) {
            url.appendQueryParameter(info.getKey(), info.getValue());
        }
        return url.build().toString();
    }

    public static String getFloatBallIconUrl() {
        return ConfigManager.getInstance().getFloatBallIconUrl();
    }

    /** The coupons left, as last read from the backend. */
    public static int getAdVolumeCount() {
        return adVolumeCount;
    }

    /** Reads the coupons left, then runs done on the main thread. */
    public static void refreshAdVolumeCount(final Runnable done) {
        post(LoginUrls.VAPP_COUPON_COUNT_URL, new HttpCallback() {
            @Override
            public void onFailure(HttpError error) {
                // A failed request keeps the old count but still runs done.
                TaskScheduler.getInstance().post(done);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // An unreadable reply leaves the count as it was; a data object without
                    // "count" sets it to 0.
                    adVolumeCount = new JSONObject(response).getJSONObject("data").optInt("count");
                } catch (Exception ignored) {
                }
                TaskScheduler.getInstance().post(done);
            }
        });
    }

    /** Uses one coupon; the callback runs on the main thread. */
    public static void consumeAdVolume(Context context, final ConsumeCallback callback) {
        post(LoginUrls.VAPP_COUPON_CONSUME_URL, new HttpCallback() {
            @Override
            public void onFailure(final HttpError error) {
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(error.getCode(), error.getMessage());
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                // Stays empty when the reply can't be parsed, and the callback still reports
                // success.
                String resource = "";
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    adVolumeCount = data.optInt("count");
                    resource = data.optString("resource");
                } catch (Exception ignored) {
                }
                // Copied to a final local so the posted Runnable can capture it.
                final String used = resource;
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(used);
                    }
                });
            }
        });
    }

    private static void post(String url, HttpCallback callback) {
        try {
            HttpUtils.getInstance().postFormAsync(url, identity(), callback);
        } catch (Exception e) {
            // A request that throws before it is sent goes down the same failure path as the HTTP
            // callback.
            callback.onFailure(new HttpError(e.getMessage()));
        }
    }
}
