/*
 * Holds the countdown logic shared by anti-addiction handlers: a per-second playtime count and a
 * one-shot timer to 22:00, both posted on the subclass's MessageHandler. startCountRemainingTime
 * converts the subclass's minutes into seconds and ticks once a second. It sends reminders at 30
 * and 15 minutes left and a time-up callback at zero, after which the manager is released.
 * startTimeCountTill22Point measures the time to 22:00 from server or device time and fires a
 * -5002 callback when it elapses; heartbeat requests (message 101) re-sync it after the app
 * returns to the foreground. The one-shot flags firstTill22PointCheck and remainingCheckPending
 * send the first zero-time result to a page instead, and resetCheckState rearms them.
 */
package com.ss.union.sdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.antiaddiction.RealNameManager.ActivityStateListener;
import com.ss.union.sdk.antiaddiction.RealNameManager.CountState;
import com.ss.union.sdk.antiaddiction.callback.AntiAddictionGlobalCallback;
import com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.model.RealNameInfo;
import com.ss.union.sdk.antiaddiction.request.RealNameRequester;
import com.ss.union.sdk.antiaddiction.result.AntiAddictionMessages;
import com.ss.union.sdk.antiaddiction.tracking.RealNameReporter;
import com.ss.union.sdk.debug.DebugLogger;

import java.util.Calendar;

public abstract class BaseAntiAddictionHandler implements MessageHandler.Callback, ActivityStateListener {
    private static final String TAG = "BaseAntiAddi";
    protected Context context;
    protected MessageHandler handler;
    RealNameRequester requestSender;
    RealNameManager antiAddiManager;
    /**
     * 青少年防沉迷时间计数
     */
    int elapsedTime;         // 时间计数用
    /**
     * Allowance in seconds (minutes from getRemainingMinutes times 60). A subclass may lower it on
     * pause so the count continues from what is left.
     */
    int remainingTime;       // 初始的防沉迷剩余时间
    Runnable countDownRunnable;
    /**
     * Null until a count first starts. START and PAUSE are toggled by subclass activity callbacks,
     * and FINISH is set when time runs out.
     */
    CountState countState;
    protected User user;
    /**
     * True once the 22:00 cut-off is reached. While it is set, startCountRemainingTime starts no
     * count.
     */
    boolean till22PointShowing = false;

    /**
     * 开始青少年防沉迷
     */
    void startTeenageAntiAddiCount() {
        Logger.info(TAG, "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * 开始游客防沉迷
     */
    void startGuestAntiAddiCount() {
        Logger.info(TAG, "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * Returns milliseconds from the given time to 22:00 in the device's time zone, or 0 outside
     * 08:00–22:00. Example: 21:30:15 gives 0*3600 + 29*60 + 45 = 1785 s, that is 1785000 ms; both
     * 22:00:00 and 07:59 give 0.
     */
    public static long remainTimeTill22Point(long curTimeInMs) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTimeInMs);
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
        int minute = calendar.get(Calendar.MINUTE); // 分
        int second = calendar.get(Calendar.SECOND); // 秒
        Logger.info(TAG, "cur time hour:" + hour + ",:" + minute + ",:" + second);
        long remainTotalTime = 0L;
        if (hour >= 8 && hour < 22) {
            remainTotalTime = (22 - hour - 1) * 60 * 60 + (60 - minute - 1) * 60 + (60 - second);
        }
        remainTotalTime = remainTotalTime * 1000L;
        Logger.info(TAG, "remainTimeTill22Point() remainTotalTime:" + remainTotalTime);
        return remainTotalTime;
    }

    /**
     * These are one-shot guards: the first zero result of each check opens a page instead of
     * merely flagging or counting. Both are cleared after that first pass and rearmed by
     * resetCheckState.
     */
    private boolean firstTill22PointCheck = true;
    private boolean remainingCheckPending = true;

    /**
     * 启动当前时间到晚上22点倒计时
     */
    void startTimeCountTill22Point(long serverTime) {
        Logger.info(TAG, "startTimeCountTill22Point() serverTime:" + serverTime);

        // serverTime arrives in seconds, and 0 means none was given, so the device clock is used.
        serverTime = serverTime * 1000L;
        long remainTotalTime = remainTimeTill22Point(serverTime == 0L ? System.currentTimeMillis() : serverTime);
        // 第一次超时立即执行回调
        if (firstTill22PointCheck && remainTotalTime == 0L) {
            // Without a user, the manager's config decides. A real-name-valid or
            // device-real-name-enabled config gets the dialog; otherwise the real-name page opens
            // with type 107.
            if (user == null) {
                Logger.info(TAG, "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                RealNameInfo antiAddiConfig = antiAddiManager.getAntiAddiConfig();
                if (antiAddiConfig.realNameValid || ConfigManager.getInstance().isDeviceRealNameEnabled()) {
                    showTill22PointDialog(context, true, antiAddiConfig.realNameValid);
                } else {
                    MobileActivity.start(context, MobileActivity.TYPE_REAL_NAME, null, false, null, false, 107);
                }
            } else {
                Logger.info(TAG, "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                // A user who is neither verified nor covered by account real name goes to
                // real-name page 107; everyone else gets notice type 201.
                if (!user.realNameValid && !ConfigManager.getInstance().isAccountRealNameEnabled()) {
                    // 启动实名认证
                    MobileActivity.start(context, MobileActivity.TYPE_REAL_NAME, user, false, null, false, 107);
                } else {
                    startMobileActivity(context, 201);
                }
            }

            // Also stops the playtime count and clears remainingCheckPending, so a later zero
            // allowance will not open a second page. The callback then goes out only if the app is
            // in the foreground.
            stopCountDown();
            firstTill22PointCheck = false;
            till22PointShowing = true;
            remainingCheckPending = false;
            handleTimeCount22PointFinished();
            return;
        }

        if (remainTotalTime == 0L) {
            till22PointShowing = true;
        }
        // Created once and reused, so pauseTill22PointCount can cancel this same instance.
        if (null == till22PointRunnable) {
            till22PointRunnable = new Runnable() {
                @Override
                public void run() {
                    till22PointShowing = true;
                    handleTimeCount22PointFinished();
                }
            };
        }
        firstTill22PointCheck = false;
        // Even a zero delay goes through the handler, so the callback runs on a later loop turn
        // rather than inline.
        handler.postDelayed(till22PointRunnable, remainTotalTime);
        till22PointState = CountState.START;
    }

    private void handleTimeCount22PointFinished() {
        Logger.info(TAG, "handleTimeCount22PointFinished()");
        // 是否在前台
        if (DensityUtils.isAppForeground(context)) {
            Logger.info(TAG, "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            if (antiAddiManager.antiAddictionCallback != null) {
                AntiAddictionMessages message = new AntiAddictionMessages();
                message.setCode(-5002);
                message.limitEnabled = false;
                antiAddiManager.antiAddictionCallback.onAntiAddictionMessage(message);
                RealNameReporter.reportTimeUp();
            }
            till22PointState = CountState.FINISH;
        }
    }

    private void pauseTill22PointCount() {
        handler.removeCallbacks(till22PointRunnable);
        till22PointState = CountState.PAUSE;
    }

    private void restartTill22PointCount() {
        // Cancels the pending runnable first, so the timer started from the heartbeat reply does
        // not run alongside the old one.
        pauseTill22PointCount();
        // Message 101 is handled below as a heartbeat request for fresh server time.
        handler.sendEmptyMessage(101);
    }

    /**
     * 启动防沉迷倒计时
     */
    private void startCountRemainingTime() {

        // Converts minutes to seconds, since the tick runs once per second; for example, 90
        // becomes 5400.
        remainingTime = getRemainingMinutes() * 60;
        Logger.info(TAG, "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);

        // Past 22:00 the cut-off takes precedence and no count starts.
        if (till22PointShowing) {
            Logger.info(TAG, "startCountRemainingTime() till22PointShowing true return .");
            return;
        }

        // The first time the allowance is already zero, the user is sent to a page instead of
        // counting. Later zero allowances fall through to the count, whose first tick finishes it.
        if (remainingCheckPending && remainingTime == 0) {
            Logger.info(TAG, "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            if (user == null) {
                RealNameInfo antiAddiConfig = antiAddiManager.getAntiAddiConfig();
                if (antiAddiConfig.realNameValid || ConfigManager.getInstance().isDeviceRealNameEnabled()) {
                    showTill22PointDialog(context, false, antiAddiConfig.realNameValid);
                } else {
                    MobileActivity.start(context, MobileActivity.TYPE_REAL_NAME, null, false, null, false, 105);
                }
                remainingCheckPending = false;
                return;
            } else {
                // Unverified users without account real name go to the real-name page, with type
                // 104 if restricted and 105 otherwise. All others get notice 206 if restricted, or
                // otherwise 203 or 204 depending on the stored adult flag.
                if (!user.realNameValid && !ConfigManager.getInstance().isAccountRealNameEnabled()) {
                    // 未开启用户
                    if (AntiAddictionUtils.isRestrictedUser(user)) {
                        MobileActivity.start(context, MobileActivity.TYPE_REAL_NAME, user, false, null, false, 104);
                    } else {
                        MobileActivity.start(context, MobileActivity.TYPE_REAL_NAME, user, false, null, false, 105);
                    }
                } else {
                    if (AntiAddictionUtils.isRestrictedUser(user)) {
                        startMobileActivity(context, 206);
                    } else {
                        com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiAddiInfo = getAntiAddiInfo();
                        startMobileActivity(context, antiAddiInfo.isAdult ? 203 : 204);
                    }
                }
            }

            remainingCheckPending = false;
            return;
        }

        // Created once, so subclasses can remove and repost the same instance when pausing and
        // resuming.
        if (countDownRunnable == null) {
            countDownRunnable = new Runnable() {
                @Override
                public void run() {
                    // remindInterval is the number of seconds left before this tick.
                    int remindInterval = remainingTime - elapsedTime;
                    sendRemindingCallback(remindInterval);
                    elapsedTime += 1;
                    // Example: with remainingTime 3, ticks see 3, 2 and 1 left, and the third
                    // finishes the count about 3 s after the start.
                    if (elapsedTime >= remainingTime) {
                        finishCountRemainingTime();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }

        // Reset so a new start counts the full allowance; the first tick is one second away.
        elapsedTime = 0;
        remainingCheckPending = false;
        countState = CountState.START;
        handler.postDelayed(countDownRunnable, 1000);
    }

    private void sendRemindingCallback(int remainTime) {
        AntiAddictionGlobalCallback callback = RealNameManager.getInstance().getAntiAddictionCallback();

        // Only exactly 1800 or 900 seconds left sends -5005, with limitLevel 30 or 15. A count
        // that starts below a threshold never sends that reminder.
        switch (remainTime) {
            case 900:
                if (callback != null) {
                    AntiAddictionMessages message = new AntiAddictionMessages();
                    message.setCode(-5005);
                    message.limitEnabled = false;
                    message.limitLevel = 15;
                    callback.onAntiAddictionMessage(message);
                } else {
                    DebugLogger.log(TAG, "LGAntiAddictionGlobalCallback is null ,ANTI_ADDITION_REMINDING_TIME_15_SECONDS");
                }
                break;
            case 1800:
                if (callback != null) {
                    AntiAddictionMessages message = new AntiAddictionMessages();
                    message.setCode(-5005);
                    message.limitEnabled = false;
                    message.limitLevel = 30;
                    callback.onAntiAddictionMessage(message);
                } else {
                    DebugLogger.log(TAG, "LGAntiAddictionGlobalCallback is null ,ANTI_ADDITION_REMINDING_TIME_30_SECONDS");
                }
                break;
        }
    }

    private void finishCountRemainingTime() {
        Logger.info(TAG, "startCountRemainingTime() CountDownState finish. and callback to CP ");
        // Restricted users get -5004 and others -5001. Without a user, the config's real-name flag
        // and the primary GUEST setting decide.
        if (antiAddiManager.antiAddictionCallback != null) {
            AntiAddictionMessages message = new AntiAddictionMessages();
            message.limitEnabled = false;
            if (user == null) {
                RealNameInfo antiAddiConfig = RealNameManager.getInstance().getAntiAddiConfig();
                if (AntiAddictionUtils.isGuestSetting(antiAddiConfig.realNameValid)) {
                    message.setCode(-5004);
                } else {
                    message.setCode(-5001);
                }
            } else {
                if (AntiAddictionUtils.isRestrictedUser(user)) {
                    message.setCode(-5004);
                } else {
                    message.setCode(-5001);
                }
            }

            antiAddiManager.antiAddictionCallback.onAntiAddictionMessage(message);
            RealNameReporter.reportTimeUp();
        }
        // Released whether or not a callback is set.
        antiAddiManager.release();
        countState = CountState.FINISH;
    }

    Runnable till22PointRunnable;
    Runnable delay10MinRunnable;
    private long lastBackgroundTime;
    private CountState till22PointState;

    void requestNormalAntiAddiInfo() {
        requestAntiAddiInfo(false);
    }

    /**
     * The heartbeat flag travels in the request object so handleMessage can tell the replies
     * apart.
     */
    private void requestAntiAddiInfo(boolean heartBeatRequest) {
        Logger.info(TAG, "getAntiAddictionInfo() :heartBeatRequest :" + heartBeatRequest);
        AntiAddictionInfo antiInfo = new AntiAddictionInfo();
        antiInfo.heartBeat = heartBeatRequest;
        User user = AppData.getInstance().getUser();

        // Only a logged-in user sends id, token and did as an account request; otherwise the
        // request is device-sourced.
        if (user != null) {
            if (user.loggedIn) {
                antiInfo.userId = user.userId;
                antiInfo.token = user.token;
                antiInfo.did = user.did;
                antiInfo.source = AntiAddictionInfo.AccountSource.ACCOUNT;
            } else {
                antiInfo.source = AntiAddictionInfo.AccountSource.DEVICE;
            }
        } else {
            antiInfo.source = AntiAddictionInfo.AccountSource.DEVICE;
        }

        // The reply is delivered to handler as message 10 or 11.
        requestSender.requestRemainingTime(handler, antiInfo);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddictionInfo) {
                    AntiAddictionInfo antiAddictionInfo = (AntiAddictionInfo) msg.obj;
                    // A disabled reply resets real-name state through the manager and ends the
                    // base handling here.
                    if (!antiAddictionInfo.isAntiEnabled()) {
                        Logger.info(TAG, "MSG_OK handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().resetRealNameState();
                        return;
                    }

                    if (antiAddictionInfo.heartBeat) {
                        //心跳请求时重新启动22点倒计时
                        startTimeCountTill22Point(antiAddictionInfo.serverTimestamp);
                    }
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddictionInfo) {
                    AntiAddictionInfo antiAddictionInfo = (AntiAddictionInfo) msg.obj;
                    // On failure, the enable flag comes from the manager's stored info rather than
                    // from the reply.
                    com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo antiInfo = RealNameManager.getInstance().getAntiAddiInfo();
                    if (!antiInfo.isAntiEnabled()) {
                        Logger.info(TAG, "MSG_ERROR handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().resetRealNameState();
                        return;
                    }

                    if (antiAddictionInfo.heartBeat) {
                        //心跳请求时重新启动22点倒计时
                        startTimeCountTill22Point(antiAddictionInfo.serverTimestamp);
                    }
                }
                break;
            case 101:
                Logger.info(TAG, "MSG_CHECK_ANTI_ADDI_INFO");
                requestAntiAddiInfo(true);
                break;
            default:
                break;
        }
    }

    /**
     * Empty in this class; here it is reached only when no user is logged in.
     */
    public void showTill22PointDialog(Context context, boolean heartBeatRequest, boolean realNameValid) {
    }

    @Override
    public void onResumed(Activity activity) {
        // Acts only after a 22:00 timer has started and not finished. Any positive gap since the
        // last background time restarts it through a heartbeat, so the delay is recomputed from
        // fresh server time.
        if (DensityUtils.isAppForeground(activity)
                && till22PointState != null && till22PointState != CountState.FINISH) {
            if (lastBackgroundTime != 0L) {
                long currentCheckTime = System.currentTimeMillis();
                long diffTime = currentCheckTime - lastBackgroundTime;
                if (diffTime > 0L) {
                    Logger.info(TAG, "onActivityResumed() restartTimeCountTill22Hour();");
                    restartTill22PointCount();
                }
            }
        }
    }

    @Override
    public void onStopped(Activity activity) {
        Logger.info(TAG, "onActivityStopped：checkCurAppForeGround：" + DensityUtils.isAppForeground(activity));
        if (!DensityUtils.isAppForeground(activity)) {
            Logger.info(TAG, "onActivityStopped()");
            // Recorded only when the whole app goes to the background, not on every activity stop.
            lastBackgroundTime = System.currentTimeMillis();
        }
    }

    protected abstract void removeDelayCallback();

    protected abstract int getRemainingMinutes();

    protected abstract com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo getAntiAddiInfo();

    protected abstract void stopCountDown();

    protected void startMobileActivity(Context context, int realNameType) {
    }

    /**
     * Rearms both one-shot checks, so the next zero result opens a page again.
     */
    void resetCheckState() {
        firstTill22PointCheck = true;
        remainingCheckPending = true;
    }
}
