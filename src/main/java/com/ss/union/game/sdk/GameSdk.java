package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.sdk.article.base.AppData;

/**
 * The game's handle on the SDK, made by AppData.createGameSdk. Each call hands on to the SDK's code.
 */
public class GameSdk {
    private final AppData appData;
    private final Context context;

    public GameSdk(AppData appData, Context context) {
        this.appData = appData;
        this.context = context;
    }

    /** Whether init has finished. */
    public static boolean isInitialized() {
        return CallbackRegistry.isInitialized();
    }

    /** The game is told here once init has succeeded (at once if it already has). */
    public void setInitCallback(ActionCallback callback) {
        CallbackRegistry.setInitCallback(callback);
    }

    public void setLoginCallback(LoginCallback callback) {
        CallbackRegistry.setLoginCallback(callback);
    }

    /** Gives the SDK the game's activity; login starts on it once init is done. */
    public void login(Activity activity) {
        GameSdkCore.getTtAppId().setActivity(activity);
    }
}
