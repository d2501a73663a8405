/*
 * Runs the account-side anti-addiction flow on the main thread. handleAntiAddi reads the logged-in
 * user and, unless that user is a real-name-verified adult, asks the requester for fresh info. The
 * reply arrives in handleMessage as message 10 (success) or 11 (failure). A success reply is saved
 * as JSON in ConfigManager, while a failure relies on what is already stored. Both paths then
 * choose between the base class's guest count, teenage count and 22:00 timer. The same stored JSON
 * supplies the allowance for getRemainingMinutes, and the activity callbacks pause the count in
 * the background, write back the unspent time, and resume it in the foreground.
 */
package com.ss.union.sdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.antiaddiction.RealNameManager.CountState;
import com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.request.RealNameRequester;
import com.ss.union.sdk.base.AppContext;

import org.json.JSONObject;

public class AccountAntiAddictionHandler extends BaseAntiAddictionHandler {
    private static final String TAG = "AccountAntiAddi";

    /**
     * Registering with the manager here means activity callbacks can arrive before handleAntiAddi
     * runs; countState is still null then, so neither pause nor resume acts.
     */
    AccountAntiAddictionHandler(RealNameManager antiAddiManager) {
        this.antiAddiManager = antiAddiManager;
        initComponents();
    }

    private void initComponents() {
        // Bound to the main looper, so request replies, countdown ticks and the 22:00 runnable all
        // run on the UI thread and reach handleMessage on this object.
        handler = new MessageHandler(Looper.getMainLooper(), this);
        context = AppContext.getContext();
        requestSender = new RealNameRequester(context);
        antiAddiManager.addActivityListener(this);
    }

    /**
     * 已实名的成年用户不处理，否则重新请求防沉迷信息
     */
    void handleAntiAddi() {
        // Kept in the inherited field because getRemainingMinutes and the base count logic read
        // user later.
        user = AppData.getInstance().getUser();
        // 用户没有登录, 在此不处理
        if (user == null) {
            return;
        }
        //免疫用户 直接返回
        if (user.realNameValid && user.isAdult) {
            Logger.info(TAG, "handleAntiAddi() real name valid and adult true return .");
            return;
        }
        // The reply comes back asynchronously as message 10 or 11 to handleMessage.
        requestNormalAntiAddiInfo();
    }

    /**
     * 防沉迷信息请求成功后的处理
     */
    private void handleAntiAddiInfo(AntiAddictionInfo antiAddictionInfo) {
        // 防沉迷配置存储更新
        com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiAddiInfo = new com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo();
        antiAddiInfo.remainingTime = antiAddictionInfo.remainingTime;
        antiAddiInfo.isAdult = antiAddictionInfo.isAdult;
        antiAddiInfo.antiEnabled = antiAddictionInfo.isAntiEnabled();
        // For account-sourced requests the did sent with the request is kept; otherwise the value
        // comes from com.bytedance.applog.a_2.h().
        if (antiAddictionInfo.source == AntiAddictionInfo.AccountSource.ACCOUNT) {
            antiAddiInfo.did = antiAddictionInfo.did;
        } else {
            antiAddiInfo.did = com.bytedance.applog.a_2.h();
        }
        Logger.info(TAG, "handle AntiAddictionInfo:" + antiAddiInfo.toJson().toString());
        // Saved before the enable check, so even a disabled reply overwrites the stored state that
        // getAntiAddiInfo and getRemainingMinutes read later.
        ConfigManager.getInstance().saveAntiAddiInfo(antiAddiInfo.toJson().toString());

        if (!antiAddictionInfo.isAntiEnabled()) {
            Logger.info(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameCheckResult(antiAddictionInfo);
    }

    /**
     * 请求失败时按本地存储的防沉迷信息处理
     */
    private void handleDeviceAntiAddiInfo(AntiAddictionInfo antiAddictionInfo) {
        // Falls back to stored info; an unparsable store yields a default com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo.
        com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiAddiInfo = getAntiAddiInfo();
        if (!antiAddiInfo.isAntiEnabled()) {
            Logger.info(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        // The failed reply itself is still passed on; if its serverTimestamp is 0, the 22:00 timer
        // falls back to the device clock.
        handleRealNameCheckResult(antiAddictionInfo);
    }

    /**
     * 处理防沉迷请求回来的结果
     */
    private void handleRealNameCheckResult(AntiAddictionInfo antiAddictionInfo) {
        // Reads the user again rather than the field, so the login state at reply time decides.
        User user = AppData.getInstance().getUser();
        // 用户没有登录, 在此不处理
        if (user == null) {
            return;
        }

        // Restricted users (unverified guests or a GUEST setting) take the guest count and never
        // start the 22:00 timer.
        if (AntiAddictionUtils.isRestrictedUser(user)) {
            startGuestAntiAddiCount();
            return;
        }

        boolean realNameValid = user.realNameValid;
        boolean adult = user.isAdult;
        if (adult) {
            // 是成年人, 不处理
            return;
        }
        // Cleared before the 22:00 check, which may set it again. Example: a server time of 23:30
        // gives 0 ms left, so the flag turns true and startTeenageAntiAddiCount then returns
        // without counting.
        till22PointShowing = false;
        boolean accountCanPlayIn22To8 = true;
        // Unverified minors follow the phone 22:00–8:00 rule and verified minors follow the
        // account rule.
        if (!realNameValid) {
            accountCanPlayIn22To8 = ConfigManager.getInstance().canPhonePlayIn22To8();
        } else {
            accountCanPlayIn22To8 = ConfigManager.getInstance().canAccountPlayIn22To8();
        }
        Logger.info(TAG, "handleRealNameCheckResult() realname false, account CanPlayIn22To8："
                + accountCanPlayIn22To8);
        if (!accountCanPlayIn22To8) {
            startTimeCountTill22Point(antiAddictionInfo.serverTimestamp);
        }

        startTeenageAntiAddiCount();
        return;
    }

    /**
     * 显示实名认证页面
     */
    void showRealNameAuth(Activity activity) {
        // These are fixed arguments for the real-name page: type 103, no close button, and opened
        // as if from login.
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "guest_fail_real_name_suc");
        bundle.putInt("error_code", 0);
        bundle.putBoolean("key_real_name_show_close_btn", false);
        bundle.putBoolean("from_login", true);
        bundle.putInt("real_name_type", 103);

        // Inside MobileActivity the fragment is swapped in place instead of a new activity being
        // launched. The select page is used when MobileActivity reports type 103 as a select type.
        if (activity instanceof MobileActivity) {
            if (MobileActivity.isRealNameSelectType(103)) {
                ((MobileActivity) activity).replaceFragment(LgLoginRealNameSelectFragment.newInstance(bundle));
                GameSdkCore.getInstance().setActivity(activity);
            } else {
                ((MobileActivity) activity).replaceFragment(LGRealNameAuthFragment.newInstance(bundle));
            }
        } else {
            MobileActivity.start(activity, MobileActivity.TYPE_REAL_NAME, null, true, bundle, false, 103);
            GameSdkCore.getInstance().setActivity(activity);
        }
    }

    @Override
    protected void startMobileActivity(Context context, int type) {
        MobileActivity.startWithType(context, type);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base runs first. It resets state on a disabled reply and restarts the 22:00 timer
        // for heartbeat replies, which the cases below then skip.
        super.handleMessage(msg);

        AntiAddictionInfo antiAddictionInfo;
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddictionInfo) {
                    antiAddictionInfo = (AntiAddictionInfo) msg.obj;
                    // Heartbeat replies only refresh the 22:00 timer in the base; they must not
                    // restart the playtime count.
                    if (antiAddictionInfo.heartBeat) {
                        return;
                    }
                    handleAntiAddiInfo(antiAddictionInfo);
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddictionInfo) {
                    antiAddictionInfo = (AntiAddictionInfo) msg.obj;
                    if (antiAddictionInfo.heartBeat) {
                        return;
                    }
                    handleDeviceAntiAddiInfo(antiAddictionInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void removeDelayCallback() {
        if (delay10MinRunnable == null)
            return;
        Logger.info(TAG, "removeDelay10MinRunnable:" + delay10MinRunnable);
        handler.removeCallbacks(delay10MinRunnable);
    }

    @Override
    protected com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo getAntiAddiInfo() {
        // This default is returned when the stored JSON is missing or fails to parse, because the
        // catch leaves it untouched.
        com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiAddiInfo = new com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo();

        String json = ConfigManager.getInstance().getAntiAddiInfoJson();
        try {
            antiAddiInfo = com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo.fromJson(new JSONObject(json));
        } catch (Exception e) {
            Logger.error(TAG, "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return antiAddiInfo;
    }

    @Override
    protected int getRemainingMinutes() {
        com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiAddiInfo = getAntiAddiInfo();
        int remainingTime = antiAddiInfo.remainingTime;
        // A stored -1 means no server allowance, so guests get 60 minutes and other users 90.
        // Example: a non-guest with -1 gets 90, which startCountRemainingTime turns into 5400
        // seconds.
        if (remainingTime == -1) {
            if (LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType)) {
                remainingTime = 60;
            } else {
                remainingTime = 90;
            }
        }
        // 这里服务端返回的是分钟
        Logger.info(TAG, "getRemainingTime:" + remainingTime);
        // The value is in minutes, and the base class multiplies it by 60.
        return remainingTime;
    }

    @Override
    protected void stopCountDown() {
        Logger.info(TAG, "stop() -- 帐号防沉迷服务");
        // Both pending timers are dropped without changing countState or till22PointState.
        if (countDownRunnable != null)
            handler.removeCallbacks(countDownRunnable);
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void onResumed(Activity activity) {
        super.onResumed(activity);
        Logger.info(TAG, "onActivityResumed:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        // Only a count paused by onStopped is resumed. By then remainingTime has been reduced and
        // elapsedTime zeroed, so ticks continue from the remainder.
        if (DensityUtils.isAppForeground(activity) && countState == CountState.PAUSE) {
            handler.postDelayed(countDownRunnable, 1000);
            countState = CountState.START;
        }
    }

    @Override
    public void onStopped(Activity activity) {
        super.onStopped(activity);
        Logger.info(TAG, "onActivityStopped:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        if (!DensityUtils.isAppForeground(activity)) {
            if (countState == CountState.START) {
                handler.removeCallbacks(countDownRunnable);
                countState = CountState.PAUSE;
                // 存储剩余时间
                com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiInfo = getAntiAddiInfo();
                // The count goes on from what is left, so the time played is taken off once and
                // the next stretch counts from zero; the store keeps minutes.
                remainingTime -= elapsedTime;
                elapsedTime = 0;
                // Example: 5400 s with 600 elapsed leaves 4800, which is stored as 80 minutes. Any
                // partial minute is dropped by integer division, and remainingTime itself stays in
                // seconds.
                antiInfo.remainingTime = remainingTime / 60;
                ConfigManager.getInstance().saveAntiAddiInfo(antiInfo.toJson().toString());
            }
        }
    }
}
