/*
 * Runs the anti-addiction flow for a device that may have no logged-in user. It asks the server
 * whether the device is real-name verified and adult, then fetches play-time info and, for minors,
 * may start the countdown toward 22 o'clock. Server replies come back as Messages on the main
 * looper to handleMessage. There they are saved through ConfigManager and RealNameManager before
 * anything acts on them, so later reads of saved config see the newest reply. checkDeviceRealName
 * starts the flow, and scheduleDelayedCheck can hold the check back for 10 minutes. Activity
 * resume and stop events pause the count while the app is in the background and save what remains.
 */
package com.ss.union.sdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.callback.RealNameCallback;
import com.ss.union.sdk.antiaddiction.info.AdultStatusInfo;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.model.RealNameInfo;
import com.ss.union.sdk.antiaddiction.request.RealNameRequester;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.debug.DebugLogger;

import org.json.JSONObject;

/**
 * Built only by RealNameManager, which passes itself in. The handler, context and requester used
 * below are all set in init, so an instance is ready once its constructor returns.
 */
public class DeviceAntiAddictionManager extends BaseAntiAddictionHandler implements MessageHandler.Callback, RealNameManager.ActivityStateListener {
    private static final String TAG = "DeviceAntiAddi";
    /**
     * Used only for checks whose checkFromType is 101. It is cleared after one reply, so each
     * callback hears at most one result.
     */
    private RealNameCallback realNameCallback;
    /**
     * Set once the 10-minute delayed check has fired. After that, scheduleDelayedCheck checks
     * immediately instead of scheduling another delay. It is never cleared here.
     */
    private boolean delayExpired = false;


    @Override
    public void handleMessage(Message message) {
        // The base class gets every message first; the branches below only add device-side
        // handling after it.
        super.handleMessage(message);
        // Results arrive on the main looper through the requester. What 10 and 11 mean depends on
        // the payload type: an com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo carries play-time info, and an
        // AdultStatusInfo carries a real-name check.
        switch (message.what) {
            // 请求成功
            case 10:
                if (message.obj instanceof com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) {
                    // A canceled response is dropped whole, so no saved config and no timer
                    // changes come from it; a heartbeat reply was handled by the base class.
                    if (((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj).canceled
                            || ((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj).heartBeat) {
                        return;
                    }
                    handleGetAntiAddictionInfoSuccess((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj);
                } else if (message.obj instanceof AdultStatusInfo) {
                    AdultStatusInfo adultStatusInfo = (AdultStatusInfo) message.obj;
                    // The real-name result is saved before handleRealNameCheckResult runs.
                    // applyTimeLimit later reads it back through getAntiAddiConfig, so it works
                    // from this reply, and the save also rebuilds the log header.
                    RealNameInfo realNameInfo = new RealNameInfo();
                    realNameInfo.did = com.bytedance.applog.a_2.h();
                    realNameInfo.realNameValid = adultStatusInfo.realNameValid;
                    realNameInfo.isAdult = adultStatusInfo.isAdult;
                    Logger.debug(TAG, "handleDeviceRealNameCheck() " + realNameInfo.toJson().toString());
                    RealNameManager.getInstance().saveAntiAddictionConfig(realNameInfo);
                    handleRealNameCheckResult(true, adultStatusInfo);
                }
                break;
            // 请求失败
            case 11:
                if (message.obj instanceof com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) {
                    if (((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj).canceled
                            || ((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj).heartBeat) {
                        return;
                    }
                    handleGetAntiAddictionInfoFailure((com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo) message.obj);
                } else if (message.obj instanceof AdultStatusInfo) {
                    // A failed check of type 101 reaches realNameCallback.onError. Any other
                    // failed check falls through to the flag tests in handleRealNameCheckResult,
                    // using whatever realNameValid and isAdult the AdultStatusInfo holds.
                    handleRealNameCheckResult(false, (AdultStatusInfo) message.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void removeDelayCallback() {
        // Nothing is scheduled until scheduleDelayedCheck has run once.
        if (delay10MinRunnable == null) {
            return;
        }
        Logger.debug(TAG, "removeDelay10MinRunnable:" + delay10MinRunnable);
        // Only the runnable held in the field is removed. delayExpired keeps its value, so a later
        // scheduleDelayedCheck after expiry still checks at once.
        handler.removeCallbacks(delay10MinRunnable);
    }

    @Override
    protected int getRemainingMinutes() {
        int time = getAntiAddiInfo().remainingTime;
        // -1 in the stored info is read as a full 90 minutes, and any other value, 0 included, is
        // returned as it is. For example, a stored 30 gives 30.
        if (time == -1) {
            time = 90;
        }
        return time;
    }

    @Override
    protected AntiAddictionInfo getAntiAddiInfo() {
        // An empty store, or JSON that fails to parse, returns this default-built object instead
        // of throwing; the error is only logged.
        AntiAddictionInfo antiAddictionInfo = new AntiAddictionInfo();
        String json = ConfigManager.getInstance().getAntiAddictionInfo();
        JSONObject jsonObject;
        try {
            jsonObject = TextUtils.isEmpty(json) ? null : new JSONObject(json);
            if (jsonObject != null) {
                antiAddictionInfo = AntiAddictionInfo.fromJson(jsonObject);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return antiAddictionInfo;
    }

    @Override
    protected void stopCountDown() {
        // Both timers stop, but countState is left alone and nothing is saved. A later onResumed
        // while in PAUSE can therefore post the countdown again.
        Logger.debug(TAG, "stop()");
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void onResumed(Activity activity) {
            super.onResumed(activity);
            Logger.debug(TAG, "onActivityResumed:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
            // Both tests are needed. Setting START right after posting keeps a second resumed
            // activity from posting the countdown twice.
            if (DensityUtils.isAppForeground(activity) && countState == RealNameManager.CountState.PAUSE) {
                // 当前有Activity在前台，且计时状态是暂停，则切换到开始
                handler.postDelayed(countDownRunnable, 1000L);
                countState = RealNameManager.CountState.START;
            }
    }

    @Override
    public void onStopped(Activity activity) {
        super.onStopped(activity);
        Logger.debug(TAG, "onActivityStopped:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        // The remaining total is saved only on the change from START to PAUSE, so repeated stops
        // save it once.
        if (!DensityUtils.isAppForeground(activity) && countState == RealNameManager.CountState.START) {
            handler.removeCallbacks(countDownRunnable);
            countState = RealNameManager.CountState.PAUSE;
            // 记录剩余时间到本地
            AntiAddictionInfo antiAddictionInfo = getAntiAddiInfo();
            // The local total is cut by the time used in this stretch, which then counts from
            // zero again; the store keeps minutes. For example, 90 minutes remaining minus 15
            // played saves 75.
            remainingTime = remainingTime - elapsedTime;
            elapsedTime = 0;
            // Integer division by 60 drops the remainder, so 150 stores 2.
            antiAddictionInfo.remainingTime = remainingTime / 60;
            ConfigManager.getInstance().saveAntiAddictionInfo(antiAddictionInfo.toJson().toString());
        }
    }

    /**
     * Package-private: called from RealNameManager's field initializer, which passes the manager
     * while it is still being built.
     */
    DeviceAntiAddictionManager(RealNameManager managerProxy) {
        this.antiAddiManager = managerProxy;
        init();
    }

    private void init() {
        // The MessageHandler is bound to the main looper, so every callback and message below runs on
        // the UI thread.
        handler = new MessageHandler(Looper.getMainLooper(), this);
        context = AppContext.get();
        requestSender = new RealNameRequester(context);
        // Registering here routes RealNameManager's activity resume and stop events to onResumed
        // and onStopped.
        antiAddiManager.addActivityListener(this);
    }

    void checkDeviceRealName() {
        // In the no-login mode the check runs at once with type 102. In any other mode it goes
        // through scheduleDelayedCheck, which itself does nothing in the no-login mode.
        if (AppData.getInstance().isModeNone()) {
            Logger.debug(TAG, "handleDeviceRealNameCheck() handle no use login");
            realNameCheck(102);
            return;
        }
        scheduleDelayedCheck();
    }

    private void realNameCheck(int checkFromType) {
        Logger.debug(TAG, "realNameCheck() device: checkFromType:" + checkFromType);
        // Checks started here always use 102, so their reply takes the flag path in
        // handleRealNameCheckResult, not the callback path.
        AdultStatusInfo checkResult = new AdultStatusInfo();
        checkResult.checkFromType = checkFromType;
        requestSender.requestAdultStatus(handler, checkResult);
    }

    private void handleRealNameCheckResult(boolean isSuccess, AdultStatusInfo checkResult) {
        if (101 == checkResult.checkFromType) {
            if (realNameCallback == null) {
                return;
            }
            if (isSuccess) {
                realNameCallback.onStatusChanged(checkResult.realNameValid, checkResult.isAdult);
            } else {
                realNameCallback.onError(checkResult.errorCode, checkResult.errorMsg);
            }
            realNameCallback = null;
            return;
        }

        // A verified adult ends the flow here: no play-time info is requested and no timer starts.
        if (checkResult.realNameValid && checkResult.isAdult) {
            Logger.debug(TAG, "handleRealNameCheckResult() realname valid, isadult true. return ");
            return;
        }

        // An unverified user with the window enabled gets the real-name screen and no play-time
        // request. With the window off, or for a verified minor, onAntiAddictionResult fetches
        // play-time info. For example, unverified with the window off and isAdult false passes
        // (false, false).
        if (!checkResult.realNameValid && ConfigManager.getInstance().isRealNameWindowEnabled()) {
            showRealNameWindow();
            Logger.debug(TAG, "handleRealNameCheckResult() showRealNameWindow");
        } else {
            onAntiAddictionResult(checkResult.realNameValid, checkResult.isAdult);
        }
    }

    void scheduleDelayedCheck() {
        if (AppData.getInstance().isModeNone()) {
            return;
        }
        // The two branches differ in what runs after the wait. With no user it is a device check
        // of type 102. With a user it is RealNameManager.handleLoginRealName, which first resets
        // both handlers' checks and timers.
        User user = AppData.getInstance().getUser();
        if (user == null) {
            if (delayExpired) {
                // 10分钟已过，直接进行设备实名校验
                realNameCheck(102);
                return;
            }
            // 10分钟内没有登录，执行10分钟倒计时
            delay10MinRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                    delayExpired = true;
                    // The device check runs only if no login is in progress by then.
                    if (!GameSdkCore.getInstance().isLoginInProgress()) {
                        realNameCheck(102);
                    }
                }
            };
            // Posting on this handler is what lets removeDelayCallback cancel the check; 10 * 60 *
            // 1000 is 600000 ms.
            handler.postDelayed(delay10MinRunnable, 10 * 60 * 1000);
            Logger.debug(TAG, "handleDeviceRealNameCheck() handle use login but login fail delay 10 minutes");
        } else {
            if (delayExpired) {
                // 10分钟已过，使用登录态重新检查实名状态
                RealNameManager.getInstance().handleLoginRealName(context, user, null, false);
                return;
            }
            // 已有登录态，执行10分钟倒计时后再检查实名状态
            delay10MinRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                    delayExpired = true;
                    // If a login is in progress by the time this runs, the login flow handles
                    // real name, so the check is skipped.
                    if (GameSdkCore.getInstance().isLoginInProgress()) {
                        return;
                    }
                    RealNameManager.getInstance().handleLoginRealName(context, user, null, false);
                }
            };
            handler.postDelayed(delay10MinRunnable, 10 * 60 * 1000);
            Logger.debug(TAG, "handleDeviceRealNameCheck() handle already login but no auto login delay 10 minutes");
        }
    }

    void onAntiAddictionResult(boolean realNameValid, boolean isAdult) {
        // Both flags are only logged; the same play-time request goes out for every pair.
        Logger.debug(TAG, "handleAntiAddi()，resRealNameValid:" + realNameValid + ",isAdult:" + isAdult);
        requestNormalAntiAddiInfo();
    }

    private void handleGetAntiAddictionInfoSuccess(com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo antiAddictionInfo) {
        Logger.debug(TAG, "handleGetAntiAddiInfoSuc()");

        // The reply is saved even when anti-addiction is off. The failure path can then read
        // antiEnabled from this last good reply.
        AntiAddictionInfo info = new AntiAddictionInfo();
        info.remainingTime = antiAddictionInfo.remainingTime;
        info.did = com.bytedance.applog.a_2.h();
        info.unverifiedLimit = antiAddictionInfo.unverifiedLimit;
        info.antiEnabled = antiAddictionInfo.isAntiEnabled();
        Logger.debug(TAG, "handle AntiAddictionInfo:" + info.toJson().toString());
        ConfigManager.getInstance().saveAntiAddictionInfo(info.toJson().toString());

        if (!antiAddictionInfo.isAntiEnabled()) {
            Logger.debug(TAG, "handleGetAntiAddiInfoSuc() antiEnable：false");
            return;
        }
        applyTimeLimit(antiAddictionInfo.startTime);
        startTeenageAntiAddiCount();
    }

    private void handleGetAntiAddictionInfoFailure(com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo antiAddictionInfo) {
        Logger.debug(TAG, "handleGetAntiAddiInfoFail()");
        // 请求失败时使用本地保存的配置
        if (!getAntiAddiInfo().isAntiEnabled()) {
            Logger.debug(TAG, "handleGetAntiAddiInfoFail() antiEnable：false");
            return;
        }
        // The enabled flag comes from the saved copy, but startTime still comes from the failed
        // reply.
        applyTimeLimit(antiAddictionInfo.startTime);
        startTeenageAntiAddiCount();
    }

    private void applyTimeLimit(long startTime) {
        // Cleared on every call, before any early return.
        till22PointShowing = false;
        RealNameInfo realNameInfo = antiAddiManager.getAntiAddiConfig();
        if (AntiAddictionUtils.isGuestSetting(realNameInfo.realNameValid)) {
            DebugLogger.log(TAG, "handleTimeCountTill22Point unRealName and server config is guest");
            return;
        }
        // Adults get no countdown. For minors the flag that decides depends on verification:
        // unverified ones use canUnverifiedPlayIn22To8 and verified ones use canMinorPlayIn22To8.
        // For example, a verified minor with canMinorPlayIn22To8 false starts the countdown from
        // startTime.
        if (!realNameInfo.isAdult) {
            boolean canPlayIn22To8 = false;
            if (!realNameInfo.realNameValid) {
                Logger.debug(TAG, "handleRealNameCheckResult() realname false, isadult false");
                canPlayIn22To8 = ConfigManager.getInstance().canUnverifiedPlayIn22To8();
            } else {
                Logger.debug(TAG, "handleRealNameCheckResult() realname true, isadult false");
                canPlayIn22To8 = ConfigManager.getInstance().canMinorPlayIn22To8();
            }
            Logger.debug(TAG, "handleRealNameCheckResult() realname false, device CanPlayIn22To8：" + canPlayIn22To8);

            if (!canPlayIn22To8) {
                // 进行22点倒计时
                startTimeCountTill22Point(startTime);
            }
        }
    }

    private void showRealNameWindow() {
        MobileActivity.startWithUser(context, MobileActivity.TYPE_REAL_NAME,
                null, false, null,
                false, 100);
    }

    @Override
    public void showTill22PointDialog(Context context, boolean realNameValid, boolean isAdult) {
        if (AntiAddictionUtils.isGuestSetting(isAdult)) {
            // 游客状态特殊处理
            if (realNameValid) {
                // A guest setting with a verified user starts the guest count instead of opening
                // any screen.
                startGuestAntiAddiCount();
            } else {
                MobileActivity.start(context, 206);
            }
            return;
        }
        if (realNameValid) {
            if (isAdult) {
                MobileActivity.start(context, 201);
            } else {
                MobileActivity.start(context, 202);
            }
        } else {
            if (getAntiAddiInfo().unverifiedLimit) {
                MobileActivity.start(context, 203);
            } else {
                MobileActivity.start(context, 204);
            }
        }
    }
}
