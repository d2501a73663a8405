/*
 * Runs the game protection SDK's one-time setup, then adds device or user info to it. Every entry
 * point first calls initGameProtect. That call returns early when context or config is null, the
 * ap app id is empty, or setup already finished. Because the flag is set last, a failed attempt
 * leaves it false and the next call tries again.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.gameprotect.ContentVerifier;
import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.UserConfig;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.report.BlackWordReporter;

public class GameProtectHelper {
    /**
     * Set only after GameProtect.init, the verifier and the black-word report all succeed.
     */
    private static boolean initialized;

    static void initGameProtect(Context context, AppConfig config, String apAppId) {
        try {
            if (context == null || config == null) {
                DebugLogger.warn("GameProtectHelper", "context is null or config is null");
                return;
            }
            if (TextUtils.isEmpty(apAppId)) {
                DebugLogger.warn("GameProtectHelper", "ap_appID is null");
                return;
            }
            if (initialized) {
                DebugLogger.log("GameProtectHelper", "game protect sdk init finished..");
                return;
            }
            // Sandbox mode follows debug mode, and accountless mode is chosen when the login mode
            // equals -1.
            GameProtect.init(new UserConfig.Builder(context, apAppId)
                    .setRegion(1)
                    .setSandbox(config.isDebugMode())
                    .setAccountless(config.getLoginMode() == -1)
                    .build());

            ContentVerifier.getInstance().init();
            BlackWordReporter.reportBlackWord(config.getAppName());
            initialized = true;
        } catch (Exception e) {
            DebugLogger.log("LightGameLog", "initGpSDk() exception:" + Log.getStackTraceString(e));
        }
    }

    static void initGameProtectWithDevice(Context context, AppConfig config, String apAppId,
                                                  String deviceId, String iid) {
        initGameProtect(context,config,apAppId);
        // Device info is sent only with a non-empty device id; iid is passed as received.
        if (!TextUtils.isEmpty(deviceId)) {
            DebugLogger.log("GameProtectHelper", "GameProtect.setDeviceInfo success");
            GameProtect.setDeviceInfo(deviceId, iid);
        } else {
            DebugLogger.log("GameProtectHelper", "GameProtect.setDeviceInfo did is null");
        }
    }

    static void setGameProtectUserInfo(String uid) {
            // setUserInfo runs whether or not this setup attempt returned early.
            initGameProtect(GameSdkCore.getInstance().getContext(),
                    GameSdkCore.getInstance().getConfig(), GameSdkCore.getInstance().getApAppId());
            GameProtect.setUserInfo(0, uid);
    }
}
