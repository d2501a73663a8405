/*
 * Builds the SDK's setup from an AppConfig and then brings up the supporting SDKs. The constructor
 * resolves several app ids from either a stored "appID" preference or the config. init installs
 * the AppData singleton, registers this object as the listener, context provider and
 * common-parameter provider, and prepares device info. initThirdPartSdk then starts analytics, two
 * ad SDKs, account and one-key login, game protection and security, in that order. The oaid field
 * is shared: the identifier callback writes it and the ad SDK's custom controller reads it.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.sdk.account.d_2;
import com.bytedance.sdk.account.platform.onekey.g;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.app.AppContextManager;
import com.ss.union.gamecommon.applog.AppLogInitializer;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.net.NetworkConfig;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.util.AppContextUtil;
import com.ss.union.gamecommon.util.AppIdParser;
import com.ss.union.gamecommon.util.DomainUtil;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.ad.AdConfigManager;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.SdkInfoProvider;
import com.ss.union.sdk.init.report.EventReporter;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.vapp.VDeviceInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractSdkInitializer implements AppContextManager.Provider, AppData.UpdateListener, SdkInfoProvider {
    /**
     * Private "game_applog_stats" store: an "appID" value here overrides the config's app id, and
     * loadConfig writes "local_appID" into it.
     */
    protected final SharedPreferences prefs;
    /**
     * Login mode from the config; init later passes it to newStatsManager.
     */
    private int configId;
    private final Context appContext;
    private boolean paidEnabled;
    private boolean debugMode;
    private String channel;
    private String versionName;
    private String adAppId;
    private String apAppId;
    /**
     * Stays -1 until loadPackageInfo runs, and becomes 1 if the package lookup fails.
     */
    private int versionCode = -1;
    private final String LOG_TAG_SDK_INIT = "LightGameLog";
    private String dyAppId;
    private String ttAppId;
    private AppConfig config;
    private String localAppId;
    private String appId;
    private String douyinPlatformAppId;
    private String extraData;
    /**
     * Set true only when TTAdSdk.init returns without throwing.
     */
    private boolean ttInitialized = false;
    private com.bytedance.sdk.account.platform.onekey.e oneKeyConfig;
    /**
     * Starts empty, is seeded from AppData's cached value in initOaid, then is replaced when the
     * identifier callback delivers an OAID.
     */
    private String oaid = "";

    protected AbstractSdkInitializer(Context context, AppConfig config) {
        // Keeps the application context so this long-lived object does not hold on to an Activity
        // passed in.
        appContext = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        oneKeyConfig = config.getOneKeyHandler();
        // Runs before loadConfig, which logs the parsed id JSON through DebugLogger.
        DebugLogger.init();
        loadConfig(config);
        AppContextUtil.init(context);
    }

    public String getDyAppId() {
        return dyAppId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Any exception, such as AppIdParser output that is not valid JSON, is only printed. Fields
     * assigned before the failure keep their values and the rest stay null: if the JSON parse
     * throws, config and channel are set but every app id field is null.
     */
    private void loadConfig(AppConfig config) {
        try {
            this.configId = config.getLoginMode();
            this.config = config;
            this.paidEnabled = config.isNormalLogin();
            this.channel = config.getChannel();
            this.debugMode = config.isDebugMode();
            if (debugMode) {
                Logger.setLevel(Log.VERBOSE);
            }
            // A stored "appID" preference takes precedence and the config value is used only when
            // the preference is empty.
            appId = prefs.getString("appID", "");
            if (StringUtils.isEmpty(appId)) {
                appId = config.getAppId();
            }
            String localAppIdStr = AppIdParser.parse(appId);

            DebugLogger.log(LOG_TAG_SDK_INIT, "local appid json：" + localAppIdStr);

            JSONObject json = new JSONObject(localAppIdStr);
            // optString turns missing keys into empty strings, which is why later code checks
            // these ids with isEmpty.
            dyAppId = json.optString("dy_appID");
            adAppId = json.optString("ad_appID");
            apAppId = json.optString("ap_appID");
            ttAppId = json.optString("tt_appID");
            douyinPlatformAppId = json.optString("douyin_platform_app_id");
            localAppId = json.optString("appID");
            // Only a non-empty id is saved, so a parse with no "appID" key does not overwrite an
            // earlier stored value.
            if (!TextUtils.isEmpty(localAppId)) {
                prefs.edit().putString("local_appID", localAppId).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void initThirdPartSdk(AppConfig config) {
        DebugLogger.onThirdPartInitStart();
        try {
            // Has its own try block, so a failure here cannot keep the remaining SDKs from
            // starting.
            com.bytedance.sdk.open.aweme.a_2.a(new com.bytedance.sdk.open.aweme.b_2(dyAppId));
        } catch (Exception e) {
            Log.e("AdsSdk", "TikTok init error : " + Log.getStackTraceString(e));
        }

        // Steps run in order inside one try block. initTtAdSdk, initUnifiedAdSdk, initOneKeyLogin
        // and initGameProtect catch their own exceptions. An exception escaping any other step,
        // such as initAccountSdk, skips every step after it.
        try {

            AppLogInitializer.init(appContext, apAppId, config.getChannel(), config.isLogEnabled());

            initTtAdSdk(config);

            initUnifiedAdSdk(config, com.bytedance.applog.a_2.h());

            initAccountSdk();

            initOneKeyLogin();

            initGameProtect();

            initSecurity();

            DebugLogger.onThirdPartInitDone();
        } catch (Exception e) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "AdsSdk: init " + Log.getStackTraceString(e));
        }
        // Logged at error level whether or not a step failed.
        Log.e("AdsSdk", "initThirdPartSDK: done !");

    }

    private void initAccountSdk() {
        // The callback object supplies the domain from DomainUtil, the context from GameSdkCore,
        // and an HTTP helper. The helper's GET passes the url through NetUtil.buildUrl(url, true,
        // false), while its POST sends the url unchanged with a form body.
        com.ss.android.a.c.a(new com.ss.android.a_2() {
            @Override
            public String a() {
                return DomainUtil.getDomain();
            }

            @Override
            public Context b() {
                return GameSdkCore.getInstance().getContext();
            }

            @Override
            public d_2 c() {
                return new d_2() {
                    @Override
                    public String a(int i, String url) throws Exception {
                        String finalUrl = NetUtil.buildUrl(url, true, false);
                        return HttpUtils.getInstance().getWithHeader(finalUrl, null);
                    }

                    @Override
                    public String a(int i, String url, Map<String, String> params) throws Exception {
                        List<KeyValue> formParams = new ArrayList<>();
                        // A null or empty map posts an empty form instead of failing.
                        if (params != null && !params.isEmpty()) {
                            Set<Map.Entry<String, String>> entrySet = params.entrySet();
                            for (Map.Entry<String, String> entry : entrySet) {
                                formParams.add(new KeyValue(entry.getKey(), entry.getValue()));
                            }
                        }
                        return HttpUtils.getInstance().postForm(url, formParams);
                    }

                    @Override
                    public int a(Context context, Throwable throwable) {
                        // The throwable handler always answers 0 for any error.
                        return 0;
                    }
                };
            }

            @Override
            public boolean d() {
                return true;
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public com.bytedance.sdk.account.c_2 f() {
                return null;
            }
        });
    }

    private void initOneKeyLogin() {
        // Without a one-key handler from the config, the whole one-key setup is skipped.
        if (oneKeyConfig == null) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "一键登录参数配置为null，跳过initOneKeyLoginConfig");
            return;
        }
        try {
            com.bytedance.sdk.account.platform.b.c.a(AppContext.get(), new g[]{
                    new g(oneKeyConfig)
            });

            com.bytedance.sdk.account.platform.a.a_2 accountManager = com.bytedance.sdk.account.d.d.c(appContext);
            if (accountManager != null) {
                // Carrier config parsing has its own catch, so a bad JSON string leaves the
                // registration above in place.
                try {
                    accountManager.a(new JSONObject(CarrierConfig.carrierConfig));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "initOneKeyLoginConfig() exception:" + Log.getStackTraceString(e));
        }
    }

    private void reportInitInfo() {
        // Only runs in debug mode, and runs again each time onUpdate fires.
        if (debugMode) {
            try {
                HashMap<String, Object> params = new HashMap<>(2);
                params.put("app_name", config.getAppName());
                params.put("channel", config.getChannel());
                JSONObject init_parameter_event = EventLogger.buildDebugEvent("init", "parameter", params);

                JSONObject init_pangle_event = EventLogger.buildDebugEvent("init", "aweme_sdk", null);
                JSONObject init_tt_event = EventLogger.buildDebugEvent("init", "pangolin_sdk", null);
                JSONObject init_deep_conversion_event = EventLogger.buildDebugEvent("init", "deep_conversion_sdk", null);
                JSONObject init_permission_event = EventLogger.buildDebugEvent("init", "permission", null);
                JSONArray eventArr = new JSONArray();
                eventArr.put(init_pangle_event);
                eventArr.put(init_tt_event);
                eventArr.put(init_deep_conversion_event);
                // The array order differs from the creation order: the parameter event, which
                // carries app name and channel, goes fourth.
                eventArr.put(init_parameter_event);
                eventArr.put(init_permission_event);
                EventLogger.sendDebugLogs(eventArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initOaid() {
        // Seeds oaid from AppData's cached value so the ad SDK can read a value before the
        // identifier callback arrives.
        oaid = AppData.getInstance().getOaid();

        // Captured before InitSdk so the logged cost covers the time from the call until the
        // callback.
        long startTime = System.currentTimeMillis();
        int errorCode = MdidSdkHelper.InitSdk(AppContext.get(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // A null supplier is ignored and oaid keeps its seeded value.
                if (idSupplier == null) {
                    return;
                }
                try {
                    oaid = idSupplier.getOAID();
                    DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::getOAIDSuc: " + oaid + ",cost:" + (System.currentTimeMillis() - startTime));
                    // Writes the fresh OAID back to AppData, the same source the seed above reads
                    // from.
                    AppData.getInstance().setOaid(oaid);
                } catch (Throwable throwable) {
                    DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::getOAID::fail," + throwable.getMessage());
                }
            }
        });
        // The return code is only logged. Codes outside the five compared here produce no log
        // entry.
        if (errorCode == 1008612) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::InitSdk，不支持的设备");
        } else if (errorCode == 1008613) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::InitSdk，加载配置文件出错");
        } else if (errorCode == 1008611) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::InitSdk，不支持的设备厂商");
        } else if (errorCode == 1008614) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::InitSdk，获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (errorCode == 1008615) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "MdidSdkHelper::InitSdk，反射调用出错");
        }
    }

    private void initTtAdSdk(AppConfig config) {
        try {
            // Catches Throwable so an identifier SDK failure, even an Error, never keeps the ad
            // SDK from starting.
            initOaid();
        } catch (Throwable throwable) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "initTTAdSDK  initOaid," + throwable.getMessage());
            throwable.printStackTrace();
        }

        try {
            // Each builder flag is copied from the config getter on the same line, and the app id
            // comes from the parsed ad_appID.
            TTAdConfig.Builder builder = new TTAdConfig.Builder()
                    .appId(adAppId)
                    .appName(config.getAppName())
                    .paid(config.isSilentLogin())
                    .supportMultiProcess(config.isAuthEnabled())
                    .useTextureView(config.isOaidEnabled())
                    .debug(config.isDebugMode())
                    .allowShowPageWhenScreenLock(config.isTestMode())
                    .allowShowNotify(config.isCrashReportEnabled())
                    .asyncInit(config.isInitialized())
                    .titleBarTheme(config.getLogLevel());
            // Language, region and scene ids are applied only when present, so empty config values
            // leave the builder defaults.
            if (!StringUtils.isEmpty(config.getLanguage())) {
                builder.data(config.getLanguage());
            }
            if (!StringUtils.isEmpty(config.getRegion())) {
                builder.keywords(config.getRegion());
            }
            if (config.getSceneIds() != null && config.getSceneIds().length > 0) {
                builder.directDownloadNetworkType(config.getSceneIds());
            }
            // The controller returns the field at the moment of each call, so an OAID that arrives
            // later through the callback is still seen.
            builder.customController(new TTCustomController() {
                @Override
                public String getDevOaid() {
                    return oaid;
                }
            });
            TTAdConfig ttAdConfig = builder.build();
            // The config is stored in AdConfigManager before TTAdSdk.init, so it is kept even if
            // init throws.
            AdConfigManager.getInstance(appContext).setConfig(ttAdConfig);
            TTAdSdk.init(appContext, ttAdConfig);
            DebugLogger.onTtAdInitDone();
            ttInitialized = true;
        } catch (Exception e) {
            ttInitialized = false;
            DebugLogger.log(LOG_TAG_SDK_INIT, "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * The did argument is passed in as the publisher did. Unlike initTtAdSdk, the language is set
     * even when empty, and only the scene ids are guarded.
     */
    private void initUnifiedAdSdk(AppConfig config, String did) {
        try {
            com.bytedance.msdk.api.TTAdConfig.Builder builder = new com.bytedance.msdk.api.TTAdConfig.Builder()
                    .appId(adAppId)
                    .appName(config.getAppName())
                    .setPublisherDid(did)
                    .data(config.getLanguage())
                    .isPanglePaid(config.isSilentLogin())
                    .openDebugLog(config.isDebugMode())
                    .usePangleTextureView(config.isOaidEnabled())
                    .setPangleTitleBarTheme(config.getLogLevel())
                    .allowPangleShowNotify(config.isCrashReportEnabled())
                    .allowPangleShowPageWhenScreenLock(config.isTestMode());
            if (config.getSceneIds() != null && config.getSceneIds().length > 0) {
                builder.setPangleDirectDownloadNetworkType(config.getSceneIds());
            }
            com.bytedance.msdk.api.TTAdConfig ttConfig = builder.build();
            TTAdsSdk.initialize(appContext, ttConfig);
            DebugLogger.onUnifiedAdInitDone();
        } catch (Exception e) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "initUnifyADSDKDone() exception:" + Log.getStackTraceString(e));
        }
    }

    private void initGameProtect() {
        // initGameProtect itself returns early when apAppId is empty or setup already finished.
        GameProtectHelper.initGameProtect(appContext, config, apAppId);
    }

    private void initSecurity() {
        SecurityHelper.init(appContext, apAppId);
    }

    public void init(Context context, AppConfig config) {
        // Runs before the skip check, so the version getters work even when init returns early.
        loadPackageInfo(context);
        if (IntentUtils.shouldSkipInit(context)) {
            return;
        }

        // Installs the AppData singleton. Every later step that calls AppData.getInstance(),
        // including registerSdkCallbacks and setContext, depends on it being first.
        AppData.setAppData(newStatsManager(configId));

        AppData.getInstance().addListener(this);
        // The activated flag comes from config.isNormalLogin(), which loadConfig stored in
        // paidEnabled.
        AppData.getInstance().setActivated(paidEnabled);
        AppData.getInstance().setVerified(config.isAutoLogin());
        registerSdkCallbacks();

        AppUtil.setContext(context.getApplicationContext());
        // Registers this object so NetUtil can call addCommonParams.
        NetUtil.setParamsProvider(this);

        if (android.os.Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        if (config.isDataCollect()) {
            // Enabled before initVDeviceInfo runs, and only when the config allows data
            // collection.
            VDeviceInfoManager.enable();
        }
        setContext(context);
        initVDeviceInfo(context);

        com.ss.union.sdk.debug.DebugSwitch.startSwitchCheck();
    }

    private void initVDeviceInfo(Context context) {
        try {
            // Catches Throwable so a device-info failure never stops init before the debug switch
            // check.
            VDeviceInfoManager.init(context);
        } catch (Throwable e) {
            DebugLogger.log(LOG_TAG_SDK_INIT, "initVDeviceInfo() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Called by AppData as a registered listener. It refreshes the real-name header, sends the
     * debug report, sets the network app id, and passes device info to game protection.
     */
    @Override
    public void onUpdate(String did) {
        DebugLogger.warn("AdsSdk", "onIdLoad: did ==" + did);
        RealNameManager.getInstance().updateAppLogHeader();
        reportInitInfo();
        NetworkConfig.setAppId(appId);
        // The inner initGameProtect call does nothing once setup has finished, so on later updates
        // only the device info is new.
        GameProtectHelper.initGameProtectWithDevice(appContext, config, apAppId,
                com.bytedance.applog.a_2.h(), com.bytedance.applog.a_2.j());
    }

    private void registerSdkCallbacks() {
        EventReporter.setLocalAppId(localAppId);
        EventReporter.setAppId(appId);
        EventReporter.setChannel(channel);
        // Registers this object as the AppContextManager provider.
        AppContextManager.register(this);
        EventReporter.setAppData(AppData.getInstance());
    }

    private void loadPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic package info only, which is enough for versionName and
            // versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                this.versionName = info.versionName;
                this.versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves versionName as "-1" and versionCode as 1.
            versionName = "-1";
            versionCode = 1;
        }
    }

    /**
     * Overridable factory, so subclasses can supply their own AppData; it receives the login mode
     * kept in configId.
     */
    protected AppData newStatsManager(int configId) {
        return new AppData(this, configId);
    }

    public AppConfig getConfig() {
        return config;
    }

    @Override
    public void setContext(Context activity) {
        // Forwards to the AppData singleton, so it only works after init has called setAppData.
        AppData.getInstance().initSdk(activity);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getClientKey() {
        // The client key is the tt_appID parsed in loadConfig.
        return getTtAppId();
    }

    public String getLocalAppId() {
        return localAppId;
    }

    private String getTtAppId() {
        return ttAppId;
    }

    public String getDouyinPlatformAppId() {
        return douyinPlatformAppId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void addCommonParams(List<KeyValue> params, boolean isSecure) {
        String dyAppId = getDyAppId();
        if (!StringUtils.isEmpty(dyAppId)) {
            params.add(new KeyValue("client_key_douyin", dyAppId));
        }

        String ttAppId = getTtAppId();
        if (!StringUtils.isEmpty(ttAppId)) {
            params.add(new KeyValue("client_key", ttAppId));
        }

        int sdkVersion = getSdkVersion();
        // With the default getSdkVersion of 1681 this check always passes; a subclass returning 0
        // or less omits the field.
        if (sdkVersion > 0) {
            params.add(new KeyValue("sdk_version", String.valueOf(sdkVersion)));
        }
        // The name is a non-empty constant, so the check below always passes and the field is
        // always sent.
        String sdkVersionName = "1.6.8.1";
        if (!TextUtils.isEmpty(sdkVersionName)) {
            params.add(new KeyValue("sdk_version_name", sdkVersionName));
        }

        params.add(new KeyValue("sdk_type", "lg_sdk"));

        // The package lookup failing is swallowed so the other parameters are still added.
        try {
            Context context = getContext();
            if (context != null) {
                params.add(new KeyValue("package", context.getPackageName()));
            }
        } catch (Throwable ignore) {
        }
    }

    public String getApAppId() {
        return apAppId;
    }

    @Override
    public String getName() {
        return "AbsSdk";
    }

    public int getSdkVersion() {
        return 1681;
    }
}
