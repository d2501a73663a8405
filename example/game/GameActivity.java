/*
 * Runs the SDK from a game's activity. onCreate builds an AppConfig from the static settings and
 * starts the SDK core with it. It then gets a GameSdk handle, registers the init, login, real-name
 * and anti-addiction callbacks, and last hands the activity over with login. Each callback appends
 * one line to the shared results list, and the login callback also sets lastUser, which other code
 * polls while the main looper runs. loginMode, debug and privacyAgreed are read only when config
 * is built, so they must be set before the activity is created.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.model.PrivacyDate;
import com.ss.union.login.sdk.SwitchAccountResult;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.callback.AntiAddictionGlobalCallback;
import com.ss.union.sdk.antiaddiction.result.AntiAddictionMessages;
import com.ss.union.sdk.article.base.AppData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side: its activity builds the SDK's config, starts the SDK, registers its callbacks
 * and gives the SDK its activity, as a game does. What the SDK gives back is kept in results.
 */
public class GameActivity extends Activity {
    /** The app ids the game was given, as the SDK expects them. */
    public static final String APP_ID = Base64.encodeToString(
            ("{\"appID\":\"lg_demo\",\"dy_appID\":\"dy_demo\",\"ad_appID\":\"ad_demo\","
                    + "\"ap_appID\":\"ap_demo\",\"tt_appID\":\"tt_demo\",\"douyin_platform_app_id\":\"dp_demo\"}").getBytes(),
            Base64.NO_WRAP);

    /** Everything the SDK called back, in order. */
    public static final List<String> results = new CopyOnWriteArrayList<>();
    /** The last user the login callback got. */
    public static volatile User lastUser;
    /**
     * Passed to setLoginMode when onCreate builds the config; it starts at 1 unless set first.
     */
    public static volatile int loginMode = 1;
    public static volatile boolean debug;
    /** Whether the game marked its privacy policy agreed. */
    public static volatile boolean privacyAgreed;

    private GameSdk gameSdk;

    /**
     * Builds a new AppConfig on each call and reads debug and privacyAgreed at that moment, so a
     * change to either field only shows in configs built afterwards.
     */
    public static AppConfig config(int loginMode) {
        return new AppConfig.Builder()
                .setAppId(APP_ID)
                .setChannel("demo_channel")
                .setAppName("Demo Game")
                .setCompanyName("Demo Company")
                .setPrivacyTime(new PrivacyDate(2026, 1, 1), new PrivacyDate(2026, 12, 31))
                .setCompanyRegisterAddress("Demo Street 1")
                .setLoginMode(loginMode)
                .setDebugMode(debug)
                .setPrivacyAgreed(privacyAgreed)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The core is started before the handle is made and before any callback is registered.
        GameSdkCore.init2(this, config(loginMode));
        gameSdk = AppData.getInstance().createGameSdk(this);
        // Registered after init2, yet still heard if init has already finished, because
        // CallbackRegistry.setInitCallback then calls onComplete at once.
        gameSdk.setInitCallback(new ActionCallback() {
            @Override
            public void onComplete() {
                results.add("init success");
            }
        });
        gameSdk.setLoginCallback(new LoginCallback() {
            @Override
            public void onResult(SwitchAccountResult result, int code) {
                // Reads the error code and message from result without a null check, so the SDK
                // must pass a non-null result here.
                results.add("login failed " + code + ": " + result.getErrorCode() + " " + result.getErrorMsg());
            }

            @Override
            public void onResult(User user, int code) {
                // Kept before the line is added; a non-null lastUser is the sign of a login that
                // waiting code polls for.
                lastUser = user;
                results.add("login " + code + ": user " + user.userId + " (" + user.loginType + ") " + user.nickname);
            }
        });
        gameSdk.setRealNameCallback(new SwitchCallback() {
            @Override
            public void onStateChanged(boolean realNameValid, boolean isAdult) {
                results.add("real name: " + (realNameValid ? "verified" : "not verified") + ", " + (isAdult ? "adult" : "minor"));
            }

            @Override
            public void onSwitched(SwitchAccountResult result) {
                results.add("real name failed: " + result.getErrorCode() + " " + result.getErrorMsg());
            }
        });
        gameSdk.setAntiAddictionCallback(new AntiAddictionGlobalCallback() {
            @Override
            public void onAntiAddictionMessage(AntiAddictionMessages message) {
                results.add("anti-addiction " + message.getCode() + " " + message.limitLevel + " " + message.getMessage());
            }
        });
        // Called after every callback is registered, so the activity reaches the SDK only once
        // there is somewhere for results to go.
        gameSdk.login(this);
    }

    public GameSdk sdk() {
        return gameSdk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to super; screens started through ResultLauncher deliver their results to
        // its fragment, not here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
