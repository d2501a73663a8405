/*
 * Runs the game SDK as a process-wide singleton: init2 builds it once, runs the parent's init and
 * third-party setup, and may ask the server for a privacy popup. The first onUpdate call posts
 * MSG_INIT_START to the MessageHandler and starts the cross-promotion, announcement, game-protect
 * and config steps; onInitSuccess runs once the config request answers, whether it fails or
 * succeeds. handleMessage drives login: it picks auto, SD-token or visitor login, or opens the
 * login screen, and turns messages 10 and 11 (carrying LoginResult or VisitorLoginResult) into
 * LoginCallback results. onActivityResult routes results from the SDK's own screens (pay,
 * real-name, login, bind, account switch and share) by their result_code extra. The pay, record
 * and share paths share activityRef with the listener fields they set, and each outcome clears
 * what it used.
 */
package com.ss.union.game.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.app.AppActivityManager;
import com.ss.union.gamecommon.promotion.CrossPromotionCache;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.SwitchAccountResult;
import com.ss.union.login.sdk.auth.LoginHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.ErrorCallback;
import com.ss.union.login.sdk.callback.FailureCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.PermissionCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.login.sdk.entity.LoginResult;
import com.ss.union.login.sdk.entity.VisitorLoginResult;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.login.LoginErrors;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserWithToken;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.module.user.check.UserStatusChecker;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.antiaddiction.tracking.RealNameReporter;
import com.ss.union.sdk.article.base.AbstractSdkInitializer;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.flow.OperationDispatch;
import com.ss.union.sdk.base.ui.TaskScheduler;
import com.ss.union.sdk.base.ui.UiHelper;
import com.ss.union.sdk.common.dialog.model.CommonDialogParams;
import com.ss.union.sdk.common.record.AnnounceRecordStore;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.debug.DebugMode;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.privacy.PrivacyPopupChecker;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.device.DeviceInfo;
import com.ss.union.sdk.videoshare.error.RecordError;
import com.ss.union.sdk.videoshare.listener.ShareListener;
import com.ss.union.sdk.videoshare.listener.UploadListener;
import com.ss.union.sdk.videoshare.recorder.RecordCallback;
import com.ss.union.sdk.videoshare.task.ShareTask;
import com.ss.union.sdk.videoshare.result.ShareResult;
import com.ss.union.sdk.views.SplashToast;
import com.ss.union.vapp.VAppUserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻游sdk核心类
 */
public class GameSdkCore extends AbstractSdkInitializer implements MessageHandler.Callback {
    private static final String SDK_NAME = "light_game_sdk"; //sdk标识

    /**
     * Handler this object is the callback of: MSG_* codes, messages 10 and 11, order results and
     * pay-support answers reach handleMessage through it, and the Runnables posted on it run on
     * its thread.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Weak hold on the game activity used to open screens and show messages. It is set by
     * setActivity and by order results. After pay, real-name and share outcomes the referent is
     * cleared but the field stays. It is still null until the first of those sets it, which
     * handleMessage and getActivity check.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Taken from an order payload in handleMessage; onPayResult calls it once and clearPayState
     * drops it.
     */
    private FailureCallback payCallback;

    /**
     * Built with 1 by startRecord and with 2 by shareVideo, the same numbers onShareSuccess and
     * onShareFail read from the result's type extra.
     */
    private ShareTask shareTask;
    /**
     * Set by startRecord; called once and nulled on a record failure or on a type 1 share result.
     */
    private ShareListener shareListener;
    /**
     * Set by shareVideo; nulled after a type 2 failure or after the server's answer to the upload.
     */
    private UploadListener uploadListener;
    /**
     * Read by isLoginInProgress; within this class only onLoginSuccess writes it, and only to
     * false.
     */
    private boolean loginInProgress;
    /**
     * Set once by the first onUpdate. Volatile, so the write from whatever thread calls onUpdate
     * is seen when handleStartLogin reads it on the handler's thread.
     */
    private volatile boolean initialized = false;
    private long lastCheckTime = 0;

    /**
     * The sole instance; getInstance throws until init2 has built it.
     */
    @SuppressLint("CI_StaticFieldLeak")
    private static GameSdkCore instance;//单例模式

    /**
     * Throws IllegalArgumentException instead of returning null, so the upload callbacks that call
     * it rely on init2 having run first.
     */
    public static GameSdkCore getInstance(){
        if(instance == null){
            throw new IllegalArgumentException("GameSdk not init");
        }
        return instance;
    }

    /**
     * Protected so that outside subclasses the instance comes only from init2. The parent
     * constructor runs first, and initConfig then passes on the prefs the parent holds.
     */
    protected GameSdkCore(final Context context,  AppConfig config)
    {
        super(context, config);
        // prefs 为父类持有的 SharedPreferences
        initConfig(context, prefs);
    }

    /**
     * 初始化游戏SDK
     *
     * @param context    ：客户端场景的上下文
     * @param gameSDKOption：初始化配置项
     */
    public static void init2(Context context, AppConfig gameSDKOption) {
            // Double-checked creation builds the instance once, and init and initThirdPartSdk run
            // only with it; later calls to init2 change nothing.
            if(instance == null){
                synchronized (GameSdkCore.class) {
                    if(instance == null){
                        instance = new GameSdkCore(context, gameSDKOption);
                        instance.init(context, gameSDKOption);
                        instance.initThirdPartSdk(gameSDKOption);
                        // Part of the guarded block, so the privacy check happens only on the call
                        // that builds the instance.
                        instance.checkPrivacyPopup(context, gameSDKOption);
                    }
                }
            }
        // Outside the guard, so it runs on every init2 call.
        DebugLogger.initLog();
    }

    /**
     * Unless the game marked its privacy policy agreed, asks the server whether to show the
     * privacy-protection popup, and shows it on the game's activity when the answer is yes.
     */
    private void checkPrivacyPopup(Context context, final AppConfig config) {
        // Skipped when the game already reports agreement, or when the context is not an Activity;
        // the dialog needs an activity, so an application context never gets the popup.
        if (config.isPrivacyAgreed() || !(context instanceof Activity)) {
            return;
        }
        // Held weakly so the pending network call does not keep the game activity alive.
        final WeakReference<Activity> gameActivity = new WeakReference<>((Activity) context);
        new PrivacyPopupChecker(context).fetchPrivacyPopup(new PrivacyPopupChecker.PopupCallback() {
            @Override
            public void onResult(boolean needShow) {
                if (!needShow) {
                    return;
                }
                // Posted to the handler so the dialog is built on its thread, whatever thread
                // delivers the answer.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = gameActivity.get();
                        // The activity may be gone or closing by the time the answer arrives; the
                        // popup is then dropped, not shown anywhere else.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        ResourceHelper res = ResourceHelper.getInstance();
                        CommonDialogParams params = new CommonDialogParams();
                        params.singleButton = true;
                        params.title = res.getString("lg_privacy_popup_title");
                        // Five config values fill the format string in order: app name, company
                        // name, registered address, then the privacy start and end values.
                        params.description = String.format(res.getString("lg_privacy_popup_text"), config.getAppName(),
                                config.getCompanyName(), config.getCompanyRegisterAddress(), config.getPrivacyStart(), config.getPrivacyEnd());
                        params.enhanceBtnText = res.getString("lg_privacy_popup_btn");
                        OperationDispatch.Builder.showCommonDialog(activity, params);
                    }
                });
            }
        });
    }

    /**
     * Runs in the constructor, before onUpdate's chain reaches the ConfigManager.getInstance
     * calls.
     */
    private void initConfig(Context context, SharedPreferences prefs){
        ConfigManager.init(context, prefs);
    }

    /**
     * Posts with no form fields. A success body is saved raw into CrossPromotionCache; failures
     * and thrown exceptions are only logged and leave the cache alone.
     */
    private void getCrossPromotionInfo(){
        DebugLogger.logInfo("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        UrlBuilder urlBuilder = new UrlBuilder(LoginUrls.CROSS_PROMOTION_URL);
        try {
            HttpUtils.getInstance().postFormAsync(urlBuilder.toString(), null, new HttpCallback() {
                @Override
                public void onFailure(HttpError e) {
                    DebugLogger.logInfo("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onFailure: " + e.getMessage());
                }

                @Override
                public void onSuccess(final String response) {
                    DebugLogger.logInfo("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + response + " currentThread -" + Thread.currentThread().getName());
                    CrossPromotionCache.save(response);
                }
            });
        } catch (Exception e) {
            DebugLogger.logError("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() Exception: " + e.getMessage());
        }
    }

    /**
     * Override of the parent's factory; gives an AppData tied to this SDK and the given config id.
     */
    @Override
    protected AppData newStatsManager(int configId) {
        return new AppData(this, configId);
    }

    @Override
    public String getName() {
        return SDK_NAME;
    }

    @Override
    public int getSdkVersion() {
        return 1681;
    }

    /**
     * Sends device capacity with the config request and writes the answer into ConfigManager. Both
     * network outcomes end in onInitSuccess, but an exception thrown while building or sending the
     * request is only logged, and onInitSuccess is then not called from here.
     */
    private void checkConfig() {
        try {
            UrlBuilder builder = new UrlBuilder(LoginUrls.CONFIG_URL);

            ArrayList<KeyValue> params = new ArrayList<>();
            // Divides the CPU value by 1000 and truncates: 2,150,000 becomes 2150.
            int cpuFreq = (int) (DeviceInfo.getCpuFreq() / 1000);
            // Divides by 1,048,576 and rounds down: a value of 4,294,967,296 gives 4096.
            long ramMem = DeviceInfo.getTotalMemory(getContext()) / (1024 * 1024);
            // The recording-support flag is sent as 1 on every request.
            params.add(new KeyValue("sup_record_screen", "1"));
            params.add(new KeyValue("ram_mem", ramMem+""));
            params.add(new KeyValue("cpu_freq", cpuFreq+""));
            params.add(new KeyValue("appID", getLocalAppId()));
            String url = builder.toString();
            DebugLogger.logInfo("LightGameLog","checkConfig(),cpu:"+cpuFreq+",ram:"+ramMem);
            EventLogger.logDebugEvent("smart_edit", "request", null);
            HttpUtils.getInstance().postFormAsync(url, params, new HttpCallback() {
                @Override
                public void onFailure(HttpError e) {
                    // Without an answer the stored ConfigManager values stay as they were, but the
                    // real-name check and window report still run before init completes.
                    DebugLogger.logInfo("LightGameLog","checkConfig: onFailure()"+e.getMessage());
                    RealNameManager.getInstance().checkDeviceRealName();
                    RealNameReporter.reportWindowClose();
                    onInitSuccess();
                }
                @Override
                public void onSuccess(String response) {
                    DebugLogger.logInfo("LightGameLog","checkConfig onResponse:"+response);
                    // The code and the whole parsed option are saved whatever the code is; the
                    // separate setters below run only when the code is 0.
                    GameSDKOption gameSDKOption = new GameSDKOption();
                    gameSDKOption.parse(response);
                    ConfigManager.getInstance().setCode(gameSDKOption.code);
                    ConfigManager.getInstance().saveOption(gameSDKOption);
                    if(gameSDKOption.code == 0) {
                        ConfigManager.getInstance().setDyAppId(gameSDKOption.dyAppId);
                        ConfigManager.getInstance().setAdAppId(gameSDKOption.adAppId);
                        ConfigManager.getInstance().setApAppId(gameSDKOption.apAppId);
                        handleVideoConfig(gameSDKOption.videoConfig);
                        handleSplashConfig(gameSDKOption.splashConfig);
                        ConfigManager.getInstance().setVideoEnabled(gameSDKOption.videoEnabled);
                        ConfigManager.getInstance().setShareEnabled(gameSDKOption.shareEnabled);
                        ConfigManager.getInstance().setAnnounceEnabled(gameSDKOption.announceEnabled);
                        ConfigManager.getInstance().setRealNameEnabled(gameSDKOption.realNameEnabled);
                        ConfigManager.getInstance().setPrivacyEnabled(gameSDKOption.privacyEnabled);
                        ConfigManager.getInstance().setDebugEnabled(gameSDKOption.debugEnabled);
                        ConfigManager.getInstance().setLogEnabled(gameSDKOption.logEnabled);
                        ConfigManager.getInstance().setUploadEnabled(gameSDKOption.uploadEnabled);
                        // Runs after all the enabled flags above are stored.
                        RealNameManager.getInstance().checkDeviceRealName();
                        RealNameReporter.reportWindowClose();
                    }
                    // Called for every parsed answer, whatever its code.
                    onInitSuccess();
                }
            });
        } catch (Exception e) {
            DebugLogger.logInfo("LightGameLog","checkConfig:"+e.getMessage());
        }
    }

    /**
     * Keeps the announcements filterAnnounces allows and opens them all in one MobileActivity. A
     * body without a data object throws JSONException here, so it is only logged and nothing is
     * shown.
     */
    private void queryAnnounce(){
        try {
            DebugLogger.logInfo("LightGameLog", "queryAnnounce() start");

            UrlBuilder builder = new UrlBuilder(LoginUrls.ANNOUNCE_URL);

            HttpUtils.getInstance().postFormAsync(builder.toString(), null, new HttpCallback() {
                @Override
                public void onFailure(HttpError e) {
                    DebugLogger.logInfo("LightGameLog","HttpException:" + e.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    DebugLogger.logInfo("LightGameLog","queryAnnounce() response:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.getJSONObject("data");

                        ArrayList<AnnounceInfo> announces = AnnounceInfo.parseAnnounces(data);
                        ArrayList<AnnounceInfo> announceInfos = filterAnnounces(announces);
                        DebugLogger.logInfo("LightGameLog","announceInfos size:"+announceInfos.size());
                        if(announceInfos.size()>0){
                            MobileActivity.start(getContext(), MobileActivity.TYPE_ANNOUNCE, announceInfos);
                        }

                    } catch (JSONException e) {
                        DebugLogger.logInfo("LightGameLog","JSONException:" + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            DebugLogger.logInfo("LightGameLog","queryAnnounce() Exception:" + e.getMessage());
        }
    }

    /**
     * 按展示频率过滤公告
     * rate == 1: 每天一次
     * rate == 2: 展示过后不再展示
     * 其他: 2小时一次
     * 有展示记录时，需判断当前频率是否满足展示条件
     */
    private ArrayList<AnnounceInfo> filterAnnounces(ArrayList<AnnounceInfo> announces){
        // An empty list is returned as given, not as a new list.
        if(announces.isEmpty()){
            return announces;
        }
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        for(AnnounceInfo info : announces){
            // Looks up the last show time under the id as a string; 0 or less means it was never
            // shown, and the rate check is then skipped.
            long showTime = AnnounceRecordStore.getInstance(getContext()).getShowTime(info.id+"");
            //公告弹窗如果要升级需要 SD卡读写权限，用户未赋权且该公告为升级弹窗时，跳过该公告
            boolean isPermission = DensityUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
            DebugLogger.logInfo("LightGameLog", "filterAnnouncesWithRate(), id:" + info.id + ",rate:" + info.rate+ ",type:" + info.type+ "" +
                    ",showTime:" + showTime +",permission:"+isPermission +"now time" + System.currentTimeMillis());
            // Without the storage permission only update announcements are dropped; others still
            // go through the show-time check.
            if(!isPermission){
                if(info.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code){
                    continue;
                }
            }

            if(showTime <= 0){//保存的纪录为空时，表示没有记录，可展示
                list.add(info);
            }else{
                long nowTime = System.currentTimeMillis();
                switch (info.rate) {
                    case 1:
                        // Rate 1 allows a new show once the last one fell on another local day:
                        // shown yesterday at 23:50 and checked today at 00:10 passes after only 20
                        // minutes.
                        if(!DateUtils.isToday(showTime)){
                            list.add(info);
                        }
                        break;
                    // Rate 2: any earlier show blocks the announcement for good.
                    case 2:
                        break;
                    default:
                        // Any other rate needs more than 7,200,000 ms since the last show: 3 hours
                        // ago (10,800,000 ms) passes, exactly 2 hours does not.
                        if(nowTime - showTime > 2 * 60 * 60 * 1000){
                            list.add(info);
                        }
                        break;
                }
            }
        }
        return list;
    }

    /**
     * Compares the JSON text of the new and the stored video config and writes only when the text
     * differs, so an unchanged config causes no write.
     */
    private void handleVideoConfig(GameSDKOption.VideoConfig currentConfig){
        GameSDKOption.VideoConfig localConfig = ConfigManager.getInstance().getVideoConfig();
        DebugLogger.logInfo("LightGameLog","get local config:"+localConfig.toJson().toString());
        DebugLogger.logInfo("LightGameLog", "handleVideoConfig() set local config:" + currentConfig.toJson().toString());
        if (!currentConfig.toJson().toString().equals(localConfig.toJson().toString())) {
            ConfigManager.getInstance().setVideoConfig(currentConfig.toJson().toString());
        }
    }

    /**
     * Stores the splash ad id only when the config exists, is enabled and a_2.h() returns a
     * non-empty string; otherwise the stored id is left as it was.
     */
    private void handleSplashConfig(GameSDKOption.SplashAdConfig splashAdConfig) {
        if (splashAdConfig != null && splashAdConfig.isEnabled() && !TextUtils.isEmpty(com.bytedance.applog.a_2.h())) {
            ConfigManager.getInstance().setSplashAdId(splashAdConfig.getAdId());
            EventLogger.logEvent("Light_GAME", "Splash_ads", "group", splashAdConfig.getGroup().toString());
        }
    }

    /**
     * 设备id加载完成回调，只处理第一次回调
     */
    @Override
    public void onUpdate(String id){
        // Only the first call does anything. It calls the parent, marks initialized, releases
        // login waiting on MSG_INIT_START, then starts the four init steps. Later calls return
        // before the parent sees the new id.
        DebugLogger.logInfo("LightGameLog","onIdLoad: 回调函数--"+ id +" flag ="+initialized+Thread.currentThread().getName());
        if(initialized){
            return ;
        }
        super.onUpdate(id);
        // Set before the message is sent, so handleStartLogin, reached from that message, sees
        // init as done.
        initialized = true;
        messageHandler.sendEmptyMessage(MSG_INIT_START);//释放后续自动登录
        getCrossPromotionInfo();
        queryAnnounce();
        initGameProtect();
        checkConfig();
    }

    /**
     * Calls updateSettings with false, 0 and an empty string each time the init chain runs.
     */
    private void initGameProtect(){
        ConfigManager.getInstance().updateSettings(false, 0, "");
    }

    public boolean isLoginInProgress(){
        return loginInProgress;
    }

    /**
     * Used when isModeOne is false. A kept session logs in automatically once init is done, or
     * waits through scheduleInitCheck. Without a session the login screen opens.
     */
    private void handleStartLogin(Activity context){
        if (AppData.getInstance().isLoggedIn()) {
            if (initialized) {//如果上次登录过，自动登录
                DebugLogger.logAutoLoginStart();
                startAutoLogin(context, AppData.getInstance().getUserId(), AppData.getInstance().getLoginType(), com.bytedance.applog.a_2.h());
            } else {
                //初始化还未完成，等待
                scheduleInitCheck();
            }
        } else {
            //如果上次没有登录，拉起登录页面。
            DebugLogger.logMobileLoginStart();
            // Opens on activityRef, not on the context argument; handleMessage takes both from
            // activityRef, so they match there.
            MobileActivity.start(activityRef.get(), MobileActivity.TYPE_LOGIN);
        }
    }

    /**
     * Used when isModeOne is true. It tries the in-memory session, then the SD-card token, then
     * visitor login; unlike handleStartLogin it never opens the login screen directly.
     */
    private void tryAutoLogin(Activity context){
        if(context == null){
            return ;
        }
        if (AppData.getInstance().isLoggedIn()) {
            //如果上次登录过，自动登录
            DebugLogger.logTokenLogin();
            startAutoLogin(context, AppData.getInstance().getUserId(), AppData.getInstance().getLoginType(), com.bytedance.applog.a_2.h());
        } else {
            // When no session is in memory, a token saved on the SD card is tried next. Visitor
            // login is used only when no saved token is found, or the saved one was refused.
            UserWithToken userWithToken = AppData.getInstance().readUserDataFromSd(context);
            if(userWithToken == null || !userWithToken.tokenValid) {
                DebugLogger.logNoToken();
                LoginHelper.startVisitorLogin(context.getApplicationContext(), messageHandler);
            }else{
                //如果上次没有登录，从sd获取token
                DebugLogger.logUserFound();
                // The user id and the login type both come from the SD-card record.
                startAutoLogin(context, userWithToken.user.userId, userWithToken.user.loginType, com.bytedance.applog.a_2.h());
            }
        }
    }

    /**
     * Passes the application context, so the login call does not hold the activity, and the
     * handler for the answer.
     */
    private void startAutoLogin(Activity context, String userId, String loginType, String aid){
        EventLogger.logEvent("Light_GAME", "new_auto_login", AbsMobileFragment.toLoginTypeName(loginType));
        LoginHelper.autoLogin(context.getApplicationContext(), messageHandler, userId, loginType, aid);
    }

    /**
     * Shows the error, reports a SwitchAccountResult to the login callback with type 3 (the same
     * type onSwitchAccountSuccess uses), and reports status 0.
     */
    private void onSwitchAccountFail(int errCode, String errMsg) {
        logAccount("onSwitchAccountFail() errno:" + errCode + ",errmsg:" + errMsg);
        BaseFragment.showMessage(activityRef.get(), errCode, errMsg);
        LoginCallback loginCallback = CallbackRegistry.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onResult(new SwitchAccountResult(errCode, errMsg), 3);
        }
        reportAccountEvent("switch_result", 0);
    }

    /**
     * With no activity nothing happens, not even the log. The user is stored and the callback told
     * only when both a callback and a user exist; status 1 is reported either way.
     */
    private void onSwitchAccountSuccess(Activity activity, User user) {
        if (activity == null) {
            return;
        }
        LoginCallback loginCallback = CallbackRegistry.getLoginCallback();
        if (loginCallback != null && user != null) {
            SplashToast.show(activity);
            EventLogger.logEvent("Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(user, true);
            loginCallback.onResult(user, 3);
            refreshAccountVUserInfo();
        }
        logAccount("onSwitchSuccess() user:" + (user != null ? user.nickname : ""));
        reportAccountEvent("switch_result", 1);

    }

    /**
     * Makes a new reference instead of reusing the old one, so an earlier clear does not affect
     * the new activity.
     */
    public void setActivity(Activity activity){
        activityRef = new WeakReference<>(activity);
    }

    /** The game's activity the SDK was given, or null. */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Dispatches on the result_code extra; a null intent or an unknown code does nothing, and
     * requestCode is never read.
     */
    public void onActivityResult(int requestCode, Intent result) {
        if(result == null){
            return ;
        }

        // May be null once the game activity is gone; the login and switch handlers that receive
        // it return early on null.
        Activity mActivity = activityRef.get();
        String resultCode = result.getStringExtra("result_code");
        int errCode = result.getIntExtra("error_code", 0);
        String errMsg = result.getStringExtra("error_msg");
        if ("result_pay".equals(resultCode)) {//支付
            onPayResult(result,errCode);
        } else if ("authentication".equals(resultCode)) {//未成年
            onAuthenticationResult(result, errCode);
        } else if ("login".equals(resultCode)) {//登录
            if (errCode == 0) {
                User user = result.getParcelableExtra("user");
                onLoginSuccess(mActivity, user);
            } else {
                // The message is read again and mapped through LoginErrors before it reaches the
                // callback.
                errMsg = result.getStringExtra("error_msg");
                errMsg = LoginErrors.getErrorMessage(errMsg);
                onLoginFail(errCode, errMsg);
            }
        } else if ("visitor_bind".equals(resultCode)) {
            errMsg = result.getStringExtra("error_msg");
            SwitchAccountResult switchAccountResult = new SwitchAccountResult(errCode, errMsg);
            if (errCode == 0) {//成功
                User user = result.getParcelableExtra("user");
                // The bound user is stored in AppData before the callback is told.
                AppData.getInstance().updateUser(user, true);
                onBindSuccess(user, errCode, errMsg);
            } else {//失败
                onBindFail(switchAccountResult);
            }
        } else if ("switch_account".equals(resultCode)) {//切换账号
            // Without a login callback, switch results are dropped entirely, including the message
            // and the event.
            if (CallbackRegistry.getLoginCallback() != null) {
                if (errCode == 0) {//成功
                    User user = result.getParcelableExtra("user");
                    onSwitchAccountSuccess(mActivity, user);
                } else {//失败
                    errMsg = result.getStringExtra("error_msg");
                    onSwitchAccountFail(errCode, errMsg);
                }
            }
        } else if("dy_share_success".equals(resultCode)){
            onShareSuccess(result);

        } else if("dy_share_fail".equals(resultCode)){
            onShareFail(result, errCode);

        } else if("guest_fail_real_name_suc".equals(resultCode)){
            // Only errCode 0 retries visitor login; other codes are logged and otherwise ignored.
            Logger.logInfo("GameSDK", "ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:"+errCode);
            if (errCode == 0) {//成功
                // The visitor retry runs on the application context, whether or not the activity is kept.
                LoginHelper.startVisitorLogin(getContext(), messageHandler);
            }
        }
    }
    /**
     * Nothing is reported when the activity is gone or no callback is set, for example after an
     * earlier result already cleared them.
     */
    private void onPayResult(Intent result,int errCode){
        if (activityRef == null || activityRef.get() == null || payCallback == null) {
            return;
        }
        String msg = result.getStringExtra("error_msg");
        int payWay = result.getIntExtra("pay_way", -1);
        // The outcome always goes through onFailure, with the pay way joined to the message:
        // pay_way 2 and error_msg "cancel" give "2---cancel", and a missing pay_way gives -1.
        payCallback.onFailure(errCode, payWay + "---" + msg);

        clearPayState();
    }

    /**
     * The activity is let go but activityRef itself stays, so later results can still read it.
     */
    private void clearPayState(){
        // With payCallback gone, a second pay result for the same order fails the guard in
        // onPayResult and is ignored.
        activityRef.clear();
        payCallback = null;
    }
    /**
     * On errCode 0, adulthood and validation are stored in AppData and passed to onStateChanged;
     * any other code goes to onSwitched as an error.
     */
    private void onAuthenticationResult(Intent result,int errCode){
        String msg = result.getStringExtra("error_msg");
        SwitchCallback loginCallback = RealNameManager.getInstance().getAuthCallback();
        if(loginCallback!= null){
            if(errCode ==0){
                boolean isAdult = result.getBooleanExtra("is_adult", false);
                // Missing extras default to not adult and validated.
                boolean hasIdentifyValidated = result.getBooleanExtra("has_identify_validated", true);
                AppData.getInstance().setLoginOptions(isAdult, hasIdentifyValidated);
                loginCallback.onStateChanged(hasIdentifyValidated, isAdult);
            }else{
                loginCallback.onSwitched(new SwitchAccountResult(errCode, msg));
            }
        }
        // The callback is unset after one result, so a second result reaches no one.
        RealNameManager.getInstance().setAuthCallback(null);
        activityRef.clear();
    }

    /**
     * Starts recording the screen for a share: the listener hears of a failure at once, and of the
     * share once stopRecord's preview ends.
     */
    public void startRecord(Activity activity, ShareListener listener) {
        shareListener = listener;
        // The task is replaced on every start; a record failure nulls it together with the
        // listener.
        shareTask = new ShareTask(1);
        setActivity(activity);
        ShareManager.getInstance().start(activity, new RecordCallback() {
            @Override
            public void onRecordFailed(RecordError error) {
                // A failure that arrives after the listener was already used is dropped.
                if (shareListener != null) {
                    shareListener.onFail(new ShareResult(error.getErrorCode(), error.getErrorMessage()));
                    shareListener = null;
                    shareTask = null;
                }
            }
        });
        // The record screen opens right after start is called, without waiting for a callback.
        MobileActivity.start(activity, MobileActivity.TYPE_RECORD);
    }

    /** Ends the recording and opens its preview, where the player shares or closes it. */
    public void stopRecord(Activity activity) {
        // stopRecording may return null; then no preview opens and shareListener stays set.
        String path = ShareManager.getInstance().stopRecording();
        if (path != null) {
            setActivity(activity);
            MobileActivity.start(activity, MobileActivity.TYPE_RECORD_PREVIEW, path, null);
        }
    }

    /** Opens the preview of a server video; the listener hears how its share went. */
    public void shareVideo(Activity activity, GameSDKOption.VideoShareConfig video, UploadListener listener) {
        // Replaces any earlier upload listener and task; onShareSuccess and onShareFail read type
        // 2 results for this listener.
        uploadListener = listener;
        shareTask = new ShareTask(2);
        setActivity(activity);
        MobileActivity.start(activity, MobileActivity.TYPE_VIDEO_PREVIEW, null, video);
    }

    /**
     * The type extra picks the listener: 1 for the recording share, 2 for the video upload. Any
     * other type only clears the activity.
     */
    private void onShareFail(Intent result, int errCode){
        int type = result.getIntExtra("type", -1);
        if(type == 1){
            ShareResult shareResult = new ShareResult();
            shareResult.setCode(errCode);
            shareResult.setMessage(result.getStringExtra("error_msg"));
            shareListener.onFail(shareResult);
            shareListener = null;
            shareTask = null;
        }else if(type == 2){
            String msg = result.getStringExtra("error_msg");
            uploadListener.onFail(errCode,msg);
            uploadListener = null;
        }
        activityRef.clear();
    }

    /**
     * For type 1 the listener hears of success before the upload starts, and the upload's outcome
     * is only logged. For type 2 the listener waits for the server's answer, posted back to the
     * handler.
     */
    private void onShareSuccess(Intent result){
        int type = result.getIntExtra("type", -1);
        String path = result.getStringExtra("path");
        if(type == 1){
            ShareResult shareResult = new ShareResult();
            shareResult.setCode(0);
            // The success text tells the player the upload goes on in the background.
            shareResult.setMessage("视频上传中，无需等待");
            shareListener.onSuccess(shareResult);
            shareListener = null;
            shareTask = null;
            activityRef.clear();
            uploadRecordVideo(type, path);
        }else if(type == 2){
            int videoId = result.getIntExtra("video_id", -1);
            EventLogger.logEvent("Light_GAME","share_douyin","call_server_share_douyin");
            HttpUtils.getInstance().uploadVideo(getContext(), LoginUrls.SHARE_DOUYIN_URL, path, type, String.valueOf(videoId), new HttpCallback() {
                @Override
                public void onFailure(final HttpError e) {
                    EventLogger.logEvent("Light_GAME", "share_douyin", "share_result_from_server", "fail", e.getErrorCode());
                    // Error code 30000 resets the stored share_count to 0 and 10002 empties
                    // third_party_scope; other codes change no prefs.
                    if(e.getErrorCode() == 30000){
                        GameSdkCore.getInstance().getPrefs().edit().putInt("share_count", 0).apply();
                    } else if(e.getErrorCode() == 10002){
                        GameSdkCore.getInstance().getPrefs().edit().putString("third_party_scope", "").apply();
                    }
                    if(messageHandler != null){
                        // Posted so the listener runs on the handler's thread; the null checks
                        // skip a listener that was already used.
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(uploadListener != null){
                                    uploadListener.onFail(e.getErrorCode(), e.getMessage());
                                    uploadListener = null;
                                }
                                if(activityRef != null){
                                    activityRef.clear();
                                }
                                logAccount("视频上传失败---code =" + e.getErrorCode() +" msg="+e.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(String response) {
                    EventLogger.logEvent("Light_GAME", "share_douyin", "share_result_from_server", "success");
                    SharedPreferences sp = getInstance().getPrefs();
                    // share_count is decremented with no floor: 3 becomes 2, and 0 becomes -1.
                    int count = sp.getInt("share_count", 0);
                    count--;
                    sp.edit().putInt("share_count", count).apply();
                    if(messageHandler != null){
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(uploadListener != null){
                                    uploadListener.onSuccess();
                                    uploadListener = null;
                                }
                                if(activityRef != null){
                                    activityRef.clear();
                                }
                                logAccount("优质视频分享成功");
                            }
                        });
                    }
                }
            });

        }
    }
    /**
     * Uploads a recorded file with no video id; its listener was already told of success, so the
     * outcome is only logged, and error 30000 resets share_count to 0.
     */
    private void uploadRecordVideo(final int type, String path){
        EventLogger.logEvent("Light_GAME","upload_record_screen_video","client_start_upload_video_to_douyin");
        String url = LoginUrls.UPLOAD_VIDEO_URL;//服务上传接口
        HttpUtils.getInstance().uploadVideo(getContext(), url, path, type, null, new HttpCallback() {
            @Override
            public void onFailure(HttpError e) {
                EventLogger.logEvent("Light_GAME","upload_record_screen_video","client_upload_video_result", "fail" , e.getErrorCode());
                if(e.getErrorCode() == 30000){
                    GameSdkCore.getInstance().getPrefs().edit().putInt("share_count", 0).apply();
                }
                logAccount("视频上传失败---code =" + e.getErrorCode() +" msg="+e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                EventLogger.logEvent("Light_GAME","upload_record_screen_video","client_upload_video_result","success");
                logAccount("视频上传成功---type =" + type);
            }
        });
    }

    /**
     * Reports the result with type 2 to the login callback before showing the error, then reports
     * status 0.
     */
    private void onBindFail(SwitchAccountResult result) {
        LoginCallback loginCallback = CallbackRegistry.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onResult(result, 2);
        }
        BaseFragment.showMessage(activityRef.get(), result.getErrorCode(), result.getErrorMsg());
        logAccount("onBindFail() errno:" + result.getErrorCode() + ",errmsg:" + result.getErrorMsg());
        reportAccountEvent("bind_result", 0);
    }

    /**
     * 游客账号绑定成功时回调游戏客户端，并按登录类型提示绑定结果
     * @param errCode
     * @param errMsg
     */
    private void onBindSuccess(User user, int errCode, String errMsg) {
        // Type 2 is the same type onBindFail uses for bind results.
        LoginCallback loginCallback = CallbackRegistry.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onResult(user, 2);
        }
        logAccount("onBindSuc() errno:" + errCode + ",errmsg:" + errMsg+ "user:" + (user != null ? user.nickname : ""));
        reportAccountEvent("bind_result", 1);
        // Without a user or login type the callback is still told, but no message is shown.
        if(user == null || TextUtils.isEmpty(user.loginType)){
            return ;
        }
                // Picks one of three success texts by login type; any type other than the two
                // checked gets the phone-number text.
                BaseFragment.showMessage(activityRef.get(), errCode, LoginType.LOGIN_TYPE_TT.getValue().equals(user.loginType) ? "成功绑定头条帐号" :
                        (LoginType.LOGIN_TYPE_DY.getValue().equals(user.loginType) ? "成功绑定抖音帐号" : "成功绑定手机号"));
    }

    /**
     * Type 1 is used for login results. With no activity nothing happens, the event included.
     */
    private void onLoginSuccess(final Activity activity, final User user) {
        if (activity == null) {
            return;
        }
        LoginCallback loginCallback = CallbackRegistry.getLoginCallback();
        if (loginCallback != null && user != null) {
            SplashToast.show(activity);
            EventLogger.logEvent("Light_GAME", "show_login_tips", "welcome_tips");
            AppData.getInstance().updateUser(user, true);
            loginCallback.onResult(user, 1);
            // Cleared only when both a callback and a user exist.
            loginInProgress = false;
            refreshAccountVUserInfo();
        }
        reportAccountEvent("login_result", 1);
        logAccount("loginSuccess(), user:" + (user != null ? user.nickname + ":"+user.loginType : ""));
    }

    /**
     * Any Throwable, errors included, is caught and logged, so a failed refresh does not break the
     * login flow.
     */
    private void refreshAccountVUserInfo() {
        try{
            VAppUserInfo.refreshUserInfo(AppContext.getAppContext());
        }catch (Throwable t){
            DebugLogger.logInfo("LightGameLog", "refreshAccountVUserInfo() Exception" + Log.getStackTraceString(t));
        }
    }

    public static void logAccount(String message){
        DebugLogger.logInfo("LightGameLog", "fun_account 帐号", message);
    }

    /**
     * Sends only in debug mode; status 1 means success and 0 failure, for the login, bind and
     * switch events alike.
     */
    private void reportAccountEvent(String event, int status){
        if(isDebugMode()){
            HashMap<String, Object> param = new HashMap(1);
            param.put("status", status);
            EventLogger.logDebugEvent("account", event, param);
        }
    }

    /**
     * Negative codes, kept apart from the 10 and 11 that handleMessage also handles.
     */
    private static final int MSG_WAIT_INIT = -1000;
    private static final int MSG_INIT_START = -1001;
    private static final int MSG_CREATE_ORDER_RESULT = -1002;
    private static final int MSG_PAY_SUPPORT_RESULT = -1003;


    private void scheduleInitCheck(){
        // This message only queues MSG_INIT_START 1500 ms later, so the wait happens on the
        // handler, not in a sleeping thread. While initialized is false, each MSG_INIT_START leads
        // back here, which repeats every 1.5 s.
        messageHandler.sendEmptyMessage(MSG_WAIT_INIT);
        DebugLogger.logWaitInit();
    }
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_WAIT_INIT:
                messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MSG_INIT_START), 1500);
                break;
            case MSG_INIT_START:
                // Removes any other pending MSG_INIT_START, so a delayed retry and onUpdate's
                // immediate message do not both start login.
                messageHandler.removeMessages(MSG_INIT_START);

                //登录前确认设备号获取是否成功
                if(activityRef == null || activityRef.get() == null){
                    return;
                }
                // An empty a_2.h() result fails the login with -25; the message is only shown when
                // AppData reports activation.
                if(StringUtils.isEmpty(com.bytedance.applog.a_2.h())){
                    if(AppData.getInstance().isActivated()){
                        BaseFragment.showMessage(activityRef.get(), -25, "获取初始化信息失败,请稍后重试");
                    }
                    onLoginFail(-25, "获取初始化信息失败,请稍后重试");
                }else{//获取到设备号，执行登录逻辑
                    DebugLogger.logInitDone();
                    Activity context = activityRef.get();
                    // isModeOne picks the chain: true tries auto, SD-token and visitor login,
                    // false may open the login screen.
                    if(AppData.getInstance().isModeOne()){
                        tryAutoLogin(context);
                    }else {
                        handleStartLogin(context);
                    }
                }
                break;

            // Whether a LoginResult or a VisitorLoginResult came in, the user is saved first; only
            // a LoginResult logs login_success. When handleLoginRealName returns true, no login
            // success is sent from here.
            case 10://登录成功
                User user = null;
                if (message.obj instanceof LoginResult) {
                    LoginResult loginResult = (LoginResult) message.obj;
                    EventLogger.logEvent("Light_GAME", "login_success", AbsMobileFragment.toLoginTypeName(loginResult.loginType), "auto");
                    user = loginResult.user;
                } else if (message.obj instanceof VisitorLoginResult) {
                    VisitorLoginResult visitorLoginResult = (VisitorLoginResult) message.obj;
                    user = visitorLoginResult.user;
                }

                // user is still null here if the object was of neither type, and it is passed on
                // as is.
                AppData.getInstance().updateUser(user,true);
                if(!RealNameManager.getInstance().handleLoginRealName(activityRef.get(), user, null, true)) {
                    //自动登录成功后检查用户是否有昵称，没有昵称时跳转到编辑昵称页
                    if(message.obj instanceof  LoginResult && UserStatusChecker.needsNickname(user) && user!=null){
                        final User finalUser = user;
                        OperationDispatch.Builder.showUpdateNickNameView(activityRef.get(), "nick_name_login", new ActionCallback() {
                            @Override
                            public void onComplete() {
                                // Login success waits for the nickname view to finish and reads
                                // activityRef again at that time.
                                onLoginSuccess(activityRef.get(), finalUser);
                            }
                        });
                    } else {
                        onLoginSuccess(activityRef.get(), user);
                    }
                }
                break;

            case 11://登录失败
                // For a LoginResult, codes 10000, 10001, 10010 and 10012 mark the SD token invalid
                // when no user is in memory, then open the login screen; other codes fail the
                // login.
                if (message.obj instanceof LoginResult) {
                    LoginResult loginResult = (LoginResult) message.obj;
                    int errCode = loginResult.errorCode;
                    String errMsg = loginResult.errorMsg;
                    logAccount("handleMsg() auto login fail code:" + errCode + ",msg:" + errMsg);

                    if (errCode == 10000 || errCode == 10001
                            || errCode == 10012
                            || 10010 == errCode) {
                        // 10012 is left out of the message shown here.
                        if(AppData.getInstance().isActivated() && errCode != 10012){
                            BaseFragment.showMessage(activityRef.get(), errCode, errMsg);
                        }
                        if(errCode == 10012){
                            DebugLogger.logInfo("GameSdk 自动登录 ");
                        }
                        // Once the record is marked invalid, the next tryAutoLogin without a
                        // session goes to visitor login instead of trying the same token again.
                        if(AppData.getInstance().getUser() == null) {
                            UserWithToken userWithToken = AppData.getInstance().readUserDataFromSd(activityRef.get());
                            if (userWithToken != null) {
                                userWithToken.tokenValid = false;
                                AppData.getInstance().saveUserDataToSd(activityRef.get(), userWithToken);
                            }
                        }
                        MobileActivity.start(activityRef.get(), MobileActivity.TYPE_LOGIN);
                        logAccount("handleMsg() auto login fail ,token invalid and go to pop login");
                    } else {
                        if(AppData.getInstance().isActivated()){
                            BaseFragment.showMessage(activityRef.get(), errCode, errMsg);
                        }
                        onLoginFail(errCode, errMsg);
                    }
                    EventLogger.logEvent("Light_GAME", "login_fail", AbsMobileFragment.toLoginTypeName(loginResult.loginType), "auto",
                            loginResult.errorCode, 6L, loginResult.errorDetail);

                } else if (message.obj instanceof VisitorLoginResult) {

                    // For a VisitorLoginResult, 10012 retries visitor login while an activity
                    // exists and 50000 hands the activity to RealNameManager; any other code fails
                    // the login, and so does 10012 when the activity is gone.
                    int errCode = (int) ((VisitorLoginResult) message.obj).errorCode;
                    VisitorLoginResult visitorLoginResult = (VisitorLoginResult) message.obj;
                    EventLogger.logEvent("Light_GAME", "login_fail", AbsMobileFragment.toLoginTypeName(visitorLoginResult.user != null ? visitorLoginResult.user.loginType : ""), "auto",
                            errCode, visitorLoginResult.errorDetail);
                    if(errCode == 10012 && activityRef.get() != null){
                        DebugLogger.logInfo("GameSdk 游客登录 ");
                        LoginHelper.startVisitorLogin(activityRef.get().getApplicationContext(), messageHandler);

                    }else if(errCode == 50000){
                        RealNameManager.getInstance().handleActivity(activityRef.get());
                    }else {
                        String errMsg = visitorLoginResult.errorMsg;
                        logAccount("handleMsg() visitor login fail code:" + errCode + ",msg:" + errMsg);
                        if(AppData.getInstance().isActivated()){
                            BaseFragment.showMessage(activityRef.get(), errCode, errMsg);
                        }
                        onLoginFail(errCode, errMsg);
                    }
                }

                break;

                //创建订单完成
            case MSG_CREATE_ORDER_RESULT:
                //创建订单成功，发起支付流程
                EventLogger.logEvent("Light_GAME", "create_order_result", "client_create_order_result", "success");
                // The activity and callback are taken out of their weak references here; if either
                // was collected, activityRef holds null or payCallback is null, and onPayResult
                // later reports nothing.
                OrderPayload payload = (OrderPayload) message.obj;
                if(payload != null){
                    // A new WeakReference replaces activityRef, so an earlier clear does not carry
                    // over.
                    activityRef = new WeakReference<>(payload.activityRef.get());
                    payCallback = payload.callbackRef.get();
                    MobileActivity.start(activityRef.get(), payload.type, payload.tag, payload.message);

                }
                break;

                //获取是否允许支付
            case MSG_PAY_SUPPORT_RESULT:
                // The empty body left by a failed request throws JSONException on parse, so
                // network failures reach the callback as -1 with the parse message.
                ResultPayload resultPayload = (ResultPayload) message.obj;
                if(resultPayload != null){
                    ErrorCallback errorCallback = resultPayload.callback;
                    String result = resultPayload.data;
                    try{
                        JSONObject resultJson = new JSONObject(result);
                        String msg = resultJson.optString("message");
                        JSONObject returnData = resultJson.getJSONObject("data");
                        // Only message "success" with can_be_paid true gives code 0. Success with
                        // can_be_paid false or missing gives -1, any other message passes on the
                        // server's error_code and error_msg, and a body without data goes to the
                        // parse-error branch.
                        if("success".equals(msg)){
                            if(errorCallback != null) {
                                boolean canBePaid = returnData.optBoolean("can_be_paid", false);
                                if (canBePaid) {
                                    errorCallback.onError(0, "当前用户可支付");
                                } else {
                                    errorCallback.onError(-1, "服务端错误,请稍后重试");
                                }
                            }
                        }else{
                            if(errorCallback != null){
                                errorCallback.onError(returnData.optInt("error_code"), returnData.optString("error_msg"));
                            }
                        }
                    }catch (JSONException e){
                        // With no callback, a parse error is not even logged.
                        if(errorCallback != null) {
                            errorCallback.onError(-1, "解析服务端响应结果异常,请稍后重试");
                            Log.e("GameSDK","MSG_PAY_SUPPORT_RESULT: exception is "+Log.getStackTraceString(e));
                        }
                    }

                }

                break;
        }
    }
    /**
     * Reports type 1 with the error.
     */
    private void onLoginFail(int errCode, String errMsg){
        LoginCallback callback = CallbackRegistry.getLoginCallback();
        if (callback != null) {
            callback.onResult(new SwitchAccountResult(errCode, errMsg), 1);
        }
        logAccount("onLoginFail(), errno:"+errCode+",msg:"+errMsg);
        // Every code except 50000 schedules a delayed real-name check; 50000 is the code the
        // visitor branch hands to RealNameManager directly.
        if(errCode != 50000){
            RealNameManager.getInstance().scheduleDelayedCheck();
        }
        reportAccountEvent("login_result", 0);
    }
    /**
     * Creates the order of an item on the backend, then opens the pay screen for it. The callback
     * is held weakly and gets the outcome through onFailure, code 0 meaning paid.
     */
    public void pay(final Activity activity, String productId, String productName, int amount, final FailureCallback callback) {
        // The last open id and the token in AppData go with the order.
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("app_id", getLocalAppId()));
        params.add(new KeyValue("open_id", AppData.getInstance().getLastOpenId()));
        params.add(new KeyValue("token", AppData.getInstance().getToken()));
        params.add(new KeyValue("product_id", productId));
        params.add(new KeyValue("product_name", productName));
        params.add(new KeyValue("amount", String.valueOf(amount)));
        try {
            HttpUtils.getInstance().postFormAsync(LoginUrls.CREATE_ORDER_URL, params, new HttpCallback() {
                @Override
                public void onFailure(final HttpError e) {
                    // Posted so the callback runs on the handler's thread; this uses the strong
                    // parameter, not the weak copy in the payload.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getCode(), e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(String response) {
                    JSONObject order = null;
                    try {
                        // A body without a data object goes through onFailure, so it reaches the
                        // callback the same way a network error does.
                        order = new JSONObject(response).getJSONObject("data");
                    } catch (JSONException e) {
                        onFailure(new HttpError(e.getMessage()));
                        return;
                    }
                    OrderPayload payload = new OrderPayload();
                    // Only weak references go into the payload, so the order does not keep a
                    // dropped activity or callback alive.
                    payload.activityRef = new WeakReference<>(activity);
                    payload.callbackRef = new WeakReference<>(callback);
                    payload.type = order.optString("pay_type");
                    payload.tag = order.optString("tag");
                    payload.message = order.optString("order_info");
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_CREATE_ORDER_RESULT, payload));
                }
            });
        } catch (Exception e) {
            // An exception thrown while sending calls the callback directly on the caller's
            // thread.
            callback.onFailure(-1, e.getMessage());
        }
    }

    /** Asks the backend whether the logged-in user may pay; the answer goes to the callback. */
    public void checkPaySupport(final ErrorCallback callback) {
        final ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("app_id", getLocalAppId()));
        params.add(new KeyValue("open_id", AppData.getInstance().getLastOpenId()));
        params.add(new KeyValue("token", AppData.getInstance().getToken()));
        // postForm blocks, so it runs on a new thread; the answer, or an empty string after any
        // exception, is always sent to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultPayload payload = new ResultPayload();
                payload.callback = callback;
                try {
                    payload.data = HttpUtils.getInstance().postForm(LoginUrls.PAY_SUPPORT_URL, params);
                } catch (Exception e) {
                    payload.data = "";
                }
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_PAY_SUPPORT_RESULT, payload));
            }
        }).start();
    }

    /**
     * Passes true for requireAll.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        startPermissionActivity(permissions, true, callback);
    }
    void startPermissionActivity(String[] permissions, boolean requireAll, PermissionCallback callback) {
        // The callback goes into a static field of PermissionFragment, so a second request before
        // the first finishes replaces it.
        PermissionFragment.callback = callback;
        // Started from the application context, so it does not depend on any game activity.
        InitActivity.start(AppContext.getAppContext(), requireAll, permissions);
    }
    /**
     * The final init steps run on TaskScheduler: CallbackRegistry is initialized, debug mode is
     * applied from the config, shown UI is dismissed and resumeAppLog runs.
     */
    private void onInitSuccess() {
        DebugLogger.logInitSuccess("GameSDK","---------------LG InitSuccess--------------");
        TaskScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CallbackRegistry.initialize();
                DebugMode.apply(getConfig().isDebugMode());
                UiHelper.dismissAll();
                resumeAppLog();
            }
        });
    }
    /**
     * Passes the current activity to a_2.a when there is one; any Throwable is printed and
     * swallowed.
     */
    private void resumeAppLog(){
        try {
            DebugLogger.logInitSuccess("GameSDK","---------------LG AppLogOnResume--------------");

            Activity activity = AppActivityManager.getInstance().getCurrentActivity();
            if(activity != null){
                com.bytedance.applog.a_2.a(activity);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
    /**
     * Carries the pay-support callback and the raw body, which is empty after an error, from the
     * worker thread to handleMessage.
     */
    static final class ResultPayload{
        ErrorCallback callback;
        String data;
    }
    /**
     * Carries a created order from the network callback to handleMessage; the activity and
     * callback are weak, and type, tag and message go to MobileActivity.start.
     */
    static final class OrderPayload{
        WeakReference<Activity> activityRef;
        WeakReference<FailureCallback> callbackRef;
        String type;
        String message;
        String tag;
    }

}
