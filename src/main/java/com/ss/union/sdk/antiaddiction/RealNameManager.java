/*
 * Holds one shared manager, made on the first getInstance call, that ties the real-name and
 * play-time flow to the app's activities. It registers for Application activity lifecycle events
 * and passes resume and stop on to its listeners. It owns a device-level
 * DeviceAntiAddictionManager and an account-level AccountAntiAddictionHandler, and getAntiAddiInfo
 * picks between them by whether a user is logged in. handleLoginRealName is the login entry: it
 * resets both handlers, then either shows the real-name screen or starts the play-time flow.
 * Real-name config and the log header are saved together, and results go to the game's
 * SwitchCallback when one is set.
 */
package com.ss.union.sdk.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.SwitchAccountResult;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.callback.AntiAddictionGlobalCallback;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.model.RealNameInfo;
import com.ss.union.sdk.antiaddiction.tracking.RealNameReporter;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.flow.OperationDispatch;
import com.ss.union.sdk.common.dialog.model.CommonDialogParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application lifecycle callbacks arrive on the main thread, so listener calls run there too.
 */
public class RealNameManager implements Application.ActivityLifecycleCallbacks {
    private static volatile RealNameManager instance;
    AntiAddictionGlobalCallback antiAddictionCallback;
    private SwitchCallback authCallback;
    /**
     * Must stay declared above antiAddiManager. Java runs field initializers in order, and the
     * DeviceAntiAddictionManager constructor calls addActivityListener, which would otherwise find
     * this list still null.
     */
    private List<ActivityStateListener> activityListeners = new ArrayList<>();
    /**
     * Both handlers are built as fields, so they get this before the constructor body registers
     * for lifecycle events.
     */
    private DeviceAntiAddictionManager antiAddiManager = new DeviceAntiAddictionManager(this);
    private AccountAntiAddictionHandler playTimeManager = new AccountAntiAddictionHandler(this);

    /**
     * DeviceAntiAddictionManager sets START and PAUSE as the app enters and leaves the foreground.
     */
    enum CountState {
        START, PAUSE, FINISH
    }

    /**
     * Casts the application context to Application, so AppContext must already hold a context by
     * the first getInstance call.
     */
    private RealNameManager() {
        ((Application) AppContext.get().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Double-checked lazy init. The field is volatile, so no thread sees a half-made manager.
     */
    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    public DeviceAntiAddictionManager getAntiAddiManager() {
        return antiAddiManager;
    }

    public AntiAddictionGlobalCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }

    /** The game's anti-addiction callback. */
    public void setAntiAddictionCallback(AntiAddictionGlobalCallback callback) {
        antiAddictionCallback = callback;
    }

    public SwitchCallback getAuthCallback() {
        return authCallback;
    }

    public void setAuthCallback(SwitchCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void handleActivity(Activity activity) {
        playTimeManager.showRealNameAuth(activity);
    }

    public RealNameInfo getAntiAddiConfig() {
        // An empty or unparsable stored string passes null to RealNameInfo.fromJson; a parse error
        // is only printed.
        String realNameConfig = ConfigManager.getInstance().getRealNameConfig();
        JSONObject realNameJson = null;
        try {
            if (!TextUtils.isEmpty(realNameConfig)) {
                realNameJson = new JSONObject(realNameConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RealNameInfo.fromJson(realNameJson);
    }

    public AntiAddictionInfo getAntiAddiInfo()  {
        // The choice is made on each call, so it follows login and logout. No user gives the
        // device handler's saved info, and a user gives the account handler's.
        if (AppData.getInstance().getUser() == null) {
            return antiAddiManager.getAntiAddiInfo();
        } else {
            return playTimeManager.getAntiAddiInfo();
        }
    }

    /**
     * Returns true when the real-name screen is shown and false when the play-time flow starts
     * instead. user must not be null, since its flags are read directly. Guest logins open the
     * screen with 102 and every other login type with 101.
     */
    public boolean handleLoginRealName(Context context, User user, Bundle bundle, boolean fromError) {
        // 登录之后重置检查状态
        resetChecks();
        if (ConfigManager.getInstance().isRealNameRequired() && !user.realNameValid) {
            // 需要实名且用户未实名，展示实名窗口
            if (LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                showRealNameWindow(context, user, fromError, bundle, false, 102);
            } else {
                showRealNameWindow(context, user, fromError, bundle, false, 101);
            }
            return true;
        } else {
            // The adult tip needs an Activity context, because the dialog is shown on it. An SDK
            // screen finishes once its login is done, so the tip shows on the game's activity.
            if (context instanceof MobileActivity) {
                context = GameSdkCore.getInstance().getActivity();
            }
            // The tip needs an Activity, a verified adult and needAdultTip all at once. It never
            // blocks startAuthFlow, which runs either way.
            if (context instanceof Activity && user.realNameValid && user.isAdult && user.needAdultTip) {
                // 已实名的成年用户，弹出成年提示
                CommonDialogParams params = new CommonDialogParams();
                params.singleButton = true;
                params.title = ResourceHelper.getInstance().getString("lg_real_name_title");
                params.description = ResourceHelper.getInstance().getString("lg_real_name_adult_dialog_text");
                params.enhanceBtnText = ResourceHelper.getInstance().getString("lg_real_name_adult_dialog_btn");
                OperationDispatch.Builder.showCommonDialog((Activity) context, params);
                RealNameReporter.reportRealNameShow("adult_window");
            }
            startAuthFlow();
            return false;
        }
    }

    private void resetChecks() {
        // Pending 10-minute checks are dropped first, so no delayed check from before this login
        // fires after it.
        removeCallbacks();
        playTimeManager.resetCheckState();
        antiAddiManager.resetCheckState();
        antiAddiManager.stopCountDown();
        playTimeManager.stopCountDown();
    }

    private void showRealNameWindow(Context context, User user, boolean fromError, Bundle bundle, boolean limitGuest, int showFrom) {
        // Inside an SDK screen the fragment is swapped in place. From any other context a new
        // MobileActivity starts with the user and bundle. The caller's bundle is merged last, so
        // its keys override the ones set here.
        if (context instanceof MobileActivity) {
            Bundle eventBundle = new Bundle();
            eventBundle.putParcelable("user", user);
            eventBundle.putBoolean("key_real_name_show_close_btn", limitGuest);
            eventBundle.putBoolean("from_login", fromError);
            eventBundle.putInt("real_name_type", showFrom);
            if (bundle != null) {
                eventBundle.putAll(bundle);
            }
            if (MobileActivity.isRealNameSelectType(showFrom)) {
                ((MobileActivity) context).replaceFragment(LgLoginRealNameSelectFragment.newInstance(eventBundle));
                GameSdkCore.getInstance().setActivity((Activity) context);
            } else {
                ((MobileActivity) context).replaceFragment(LGRealNameAuthFragment.newInstance(eventBundle));
            }
        } else {
            MobileActivity.startWithUser(context, MobileActivity.TYPE_REAL_NAME, user, true, bundle,
                    false, showFrom);
        }
    }


    public void startAuthFlow() {
        playTimeManager.handleAntiAddi();
    }

    public void checkDeviceRealName() {
        antiAddiManager.checkDeviceRealName();
    }

    public void scheduleDelayedCheck() {
        antiAddiManager.scheduleDelayedCheck();
    }

    public void notifyAntiAddictionResult(boolean realNameValid, boolean isAdult) {
        antiAddiManager.onAntiAddictionResult(realNameValid, isAdult);
    }

    public void saveAntiAddictionConfig(RealNameInfo info) {
        // Every save also rebuilds the log header from the current user and reports user info.
        ConfigManager.getInstance().saveRealNameConfig(info.toJson().toString());
        updateAppLogHeader();
    }

    public void resetRealNameState() {
        // Unlike resetChecks, this leaves both handlers' check state alone; it only cancels
        // delayed checks and stops both timers.
        removeCallbacks();
        stopAntiAddictionTimer();
        stopTimeCount();
    }

    public void stopAntiAddictionTimer() {
        antiAddiManager.stopCountDown();
    }

    public void stopTimeCount() {
        playTimeManager.stopCountDown();
    }

    public void removeCallbacks() {
        antiAddiManager.removeDelayCallback();
        playTimeManager.removeDelayCallback();
    }

    public void updateAppLogHeader() {
        try {
            User user = AppData.getInstance().getUser();
            JSONObject headerObject = new JSONObject();
            if (user != null && !TextUtils.isEmpty(user.openId)) {
                headerObject.put("open_id", user.openId);
            }
            // is_adult is 1 only for a logged-in adult. With no user it is 0 and open_id is left
            // out, as it also is when openId is empty.
            headerObject.put("is_adult", user != null && user.isAdult ? 1 : 0);
            headerObject.put("local_app_id", GameSdkCore.getInstance().getLocalAppId());
            HashMap<String, Object> header = new HashMap<>();
            header.put("lgsdk_header", headerObject);
            com.bytedance.applog.a_2.a(header);
        } catch (Exception e) {
            Logger.debug("RealNameManager", "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }
        // Runs even when building the header throws, since the catch only logs.
        RealNameReporter.reportUserInfo();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("RealNameManager", "onActivityResumed:countStart:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());
        // Listeners are called in the order they were added; the device manager is added while
        // this manager is built.
        for (ActivityStateListener listener : activityListeners) {
            if (listener != null) {
                listener.onResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("RealNameManager", "onActivityStopped:countStart:" + "foreground:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());
        for (ActivityStateListener listener : activityListeners) {
            if (listener != null) {
                listener.onStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only logs; no listener is told.
        Logger.debug("RealNameManager", "onActivityDestroyed:countStart:" + "foreground:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());
    }

    /**
     * Ends the counting when the time is up; lifecycle events and listeners stay, so a later
     * login counts again.
     */
    void release() {
        resetRealNameState();
    }

    void addActivityListener(ActivityStateListener listener) {
        // Null is ignored. Adding the same listener twice makes it hear every event twice.
        if (listener == null) {
            return;
        }
        activityListeners.add(listener);
    }

    public void notifyAuthResult(int code, String message) {
        // Both notify methods do nothing when the game set no real-name callback.
        if (authCallback == null) {
            Logger.debug("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        // code and message are passed unchanged into SwitchAccountResult.
        SwitchAccountResult result = new SwitchAccountResult(code, message);
        authCallback.onSwitched(result);
    }


    public void notifyAdultCheck(boolean realNameValid, boolean isAdult) {
        if (authCallback == null) {
            Logger.debug("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        authCallback.onStateChanged(realNameValid, isAdult);
    }


    /**
     * DeviceAntiAddictionManager implements this. onResumed and onStopped come from the activity
     * resume and stop callbacks above.
     */
    public interface ActivityStateListener {
        void onResumed(Activity activity);
        void onStopped(Activity activity);
    }
}
