package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.callback.ErrorCallback;
import com.ss.union.login.sdk.callback.FailureCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.antiaddiction.callback.AntiAddictionGlobalCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.flow.FlowConstants;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.videoshare.listener.ShareListener;
import com.ss.union.sdk.videoshare.listener.UploadListener;
import com.ss.union.vapp.VappManager;
import com.ss.union.vapp.buoy.FloatBallManager;
import com.ss.union.vapp.buoy.FloatBallView;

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
        // This is static and reads CallbackRegistry, so every GameSdk instance gives the same
        // answer.
        return CallbackRegistry.isInitialized();
    }

    /** The game is told here once init has succeeded (at once if it already has). */
    public void setInitCallback(ActionCallback callback) {
        CallbackRegistry.setInitCallback(callback);
    }

    public void setLoginCallback(LoginCallback callback) {
        CallbackRegistry.setLoginCallback(callback);
    }

    /** Opens the page to log in with another account; the LoginCallback gets code 3. */
    public void switchAccount(Activity activity) {
        // GameSdkCore gets the activity before the page starts, as it does in login and
        // bindVisitor.
        GameSdkCore.getInstance().setActivity(activity);
        MobileActivity.start(activity, MobileActivity.TYPE_SWITCH);
    }

    /** Opens the page that binds a phone to the visitor; the LoginCallback gets code 2. */
    public void bindVisitor(Activity activity) {
        GameSdkCore.getInstance().setActivity(activity);
        MobileActivity.start(activity, MobileActivity.TYPE_BIND);
    }

    /** The game's real-name callback: verified and adult, or a failure. */
    public void setRealNameCallback(SwitchCallback callback) {
        RealNameManager.getInstance().setAuthCallback(callback);
    }

    /** The game's anti-addiction callback: time warnings (-5005), time up (-5001, -5004), curfew (-5002). */
    public void setAntiAddictionCallback(AntiAddictionGlobalCallback callback) {
        RealNameManager.getInstance().setAntiAddictionCallback(callback);
    }

    /** Opens the feedback page; the callback hears when it closes and whether a feedback was sent. */
    public void showFeedback(Activity activity, LGUserFeedbackCallback callback) {
        // The game activity's requested orientation is passed under the feedback page's
        // orientation key.
        new FlowConstants(5)
                .setCallback(callback)
                .putExtra(LGUserFeedbackFragment.activityOrientationKey, activity.getRequestedOrientation())
                .show(activity);
    }

    /** Pays for an item: the callback gets code 0 when paid, else the failure; keep it referenced. */
    public void pay(Activity activity, String productId, String productName, int amount, FailureCallback callback) {
        GameSdkCore.getInstance().pay(activity, productId, productName, amount, callback);
    }

    /** Whether the logged-in user may pay: 0 when allowed, else the refusal. */
    public void checkPaySupport(ErrorCallback callback) {
        GameSdkCore.getInstance().checkPaySupport(callback);
    }

    /** Opens the page with the versions of the SDK's parts. */
    public void showSdkVersion(Activity activity) {
        new FlowConstants(2).show(activity);
    }

    /** Shows the floating ball over the game. */
    public void showFloatBall(Activity activity) {
        FloatBallManager.getInstance().show(activity);
    }

    /** Shows the ball's ad coupons; the callback runs once when the player uses one. */
    public void showAdVolume(final Activity activity, final com.ss.union.sdk.action.callback.ActionCallback callback) {
        // The ball is shown first. The coupons are tried only after the count refresh, and only if
        // a ball exists then; otherwise the callback is never run.
        FloatBallManager.getInstance().show(activity);
        VappManager.refreshAdVolumeCount(new Runnable() {
            @Override
            public void run() {
                FloatBallView ball = FloatBallManager.getInstance().getBall();
                if (ball != null) {
                    // The Runnable keeps activity and callback referenced until the refresh calls
                    // it.
                    ball.tryShowAdVolume(activity, callback);
                }
            }
        });
    }

    /** Records the screen until stopScreenRecord; the listener hears whether the clip was shared. */
    public void startScreenRecord(Activity activity, ShareListener listener) {
        GameSdkCore.getInstance().startRecord(activity, listener);
    }

    /** Ends the recording and shows its preview with the share button. */
    public void stopScreenRecord(Activity activity) {
        GameSdkCore.getInstance().stopRecord(activity);
    }

    /** Shows a server video's preview; the listener hears whether it was shared. */
    public void shareVideo(Activity activity, GameSDKOption.VideoShareConfig video, UploadListener listener) {
        GameSdkCore.getInstance().shareVideo(activity, video, listener);
    }

    /** Gives the SDK the game's activity; login starts on it once init is done. */
    public void login(Activity activity) {
        GameSdkCore.getInstance().setActivity(activity);
    }
}
