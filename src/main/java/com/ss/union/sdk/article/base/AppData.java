/*
 * Holds the current user's login state as a process-wide singleton and persists it in the
 * "LG_USER_INFO" shared preferences. Each user's JSON is stored under its open id, and
 * "LAST_OPEN_ID" names the most recent one, which the constructor reloads. updateUser and
 * setLoginOptions change the in-memory fields and write them back. saveUser also mirrors guest
 * accounts to an encrypted file on external storage that readUserDataFromSd can restore.
 * setAppData must run before getInstance, and initSdk registers the object with AppLog so that
 * data-change events reach the listeners added through addListener.
 */
package com.ss.union.sdk.article.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.applog.AppLog;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.ObserverList;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserWithToken;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.article.base.util.AppUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData implements AppLog.DataChangeListener {

    /**
     * Callback for addListener; it receives the same type string that AppLog passes to
     * onDataChanged.
     */
    public interface UpdateListener {
        void onUpdate(String type);
    }

    private final com.ss.union.sdk.common.AppContext appContext;
    /**
     * Set only through setAppData; getInstance throws until then.
     */
    private static AppData instance;
    public static AppData getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("LGAppData not init");
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    protected final Context context;
    private String lastOpenId;
    private User user;
    private String userId;
    /** 用户是否已登录 */
    private boolean loggedIn;
    private String loginType = "";
    /**
     * Fixed at construction: -1 makes isModeNone true and 1 makes isModeOne true.
     */
    private int mode;
    private boolean activated;
    private boolean verified;
    /** 用户是否开启了自动登录 */
    private boolean autoLogin;
    private boolean phoneVerified;
    private String mobile;


    private final ObserverList<UpdateListener> listeners = new ObserverList<>();
    /**
     * Guards initSdk so that startCommonSdk, and with it the AppLog registration, runs at most
     * once per object.
     */
    private boolean contextReady = false;

    /**
     * 是否使用沉浸式的对话框
     */
    private boolean fullScreen = false;

    public static final AtomicLong sequence = new AtomicLong();

    private String pendingToken = null;

    public String getLoginType() {
        return loginType;
    }
    /**
     * 当前用户是否为游客。
     * */
    public boolean isGuest() {
        // An empty or null loginType counts as not a guest; the emptiness check comes first so
        // equals is never called on null.
        return !StringUtils.isEmpty(loginType) && loginType.equals(LoginType.LOGIN_TYPE_GUEST.getValue());
    }
    public boolean isModeNone() {
        return mode == -1;
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVerified() {
        return verified;
    }

    void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Since isSdkEnabled returns true, the AppUtil builder carrying the fullScreen flag is the one
     * returned.
     */
    public AlertDialog.Builder createDialogBuilder(Context context) {
        if (!isSdkEnabled()) {
            return new AlertDialog.Builder(context);
        }

        return AppUtil.createAlertDialogBuilder(context, fullScreen);
    }

    /**
     * LAST_OPEN_ID is read before loadUserData because that method looks the user up by it.
     * autoLogin starts true and keeps that value unless the stored record parses.
     */
    public AppData(com.ss.union.sdk.common.AppContext appContext, int mode) {
        this.appContext = appContext;
        this.context = appContext.getContext();
        this.mode = mode;
        this.lastOpenId = getPrefs().getString("LAST_OPEN_ID", "");
        this.autoLogin = true;
        this.phoneVerified = false;
        this.pendingToken = null;
        loadUserData(lastOpenId);
    }

    /**
     * Null is rejected so getInstance can never hand out null; a later call replaces the earlier
     * instance.
     */
    public static void setAppData(AppData appData) {
        if (appData == null) {
            throw new IllegalArgumentException("LGAppData can not be null");
        }
        instance = appData;
        if (Logger.isDebug()) {
            Logger.d("Process", " AppData = " + instance.toString() + " pid = " + android.os.Process.myPid());
        }
    }

    public boolean canOpenPage() {
        return true;
    }
    public boolean canShowPrivacy() {
        return true;
    }


    /**
     * Parses the JSON stored under openId into user and copies its fields. loggedIn comes from
     * "is_login" but is forced false when loginType or userId is empty, and the result is copied
     * back into user.loggedIn.
     */
    public void loadUserData(String openId) {
        if (! TextUtils.isEmpty(openId)) {
            SharedPreferences preferences = getPrefs();
            String s = preferences.getString(openId, "");
            // With no stored entry the default "" makes JSONObject throw, so on a first run the
            // fields keep their prior values and user stays null.
            try {
                JSONObject jo = new JSONObject(s);
                user = User.fromJson(jo);
                loggedIn = jo.optBoolean("is_login", false);
                loginType = user.loginType;
                userId = user.userId;

                mobile = user.mobile;
                autoLogin = user.autoLogin;
                phoneVerified = user.phoneVerified;
                // Falls back to the mobile saved by the previous login when this record has none,
                // and writes it into user as well.
                if (StringUtils.isEmpty(mobile)) {
                    mobile = preferences.getString("LAST_MOBILE", "");
                    user.mobile = mobile;
                }
                if (StringUtils.isEmpty(loginType) || TextUtils.isEmpty(userId)) {
                    loggedIn = false;
                }
                user.loggedIn = loggedIn;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("LGAppLog", "loadData: no user is login");
            loggedIn = false;
        }
    }

    void initSdk(Context context) {
        if (Logger.isDebug()) Logger.e("LGAppLog", "" + this);

        if (! contextReady) {
            contextReady = true;
            startCommonSdk(context);
        }
    }


    private void startCommonSdk(Context context) {
        com.ss.union.sdk.init.report.EventReporter.init(context);
        AppLog.register(this);
    }
    /**
     * Called by AppLog after startCommonSdk registers this object; the type is forwarded to every
     * listener.
     */
    @Override
    public void onDataChanged(String type) {
        notifyListeners(type);
    }

    public void setOaid(String oaid) {
        // Stored encrypted under KEY_OAID; getOaid decrypts the same key.
        String oaid_ = com.ss.union.gamecommon.util.EncryptUtils.encrypt(oaid, "");
        getPrefs().edit().putString("KEY_OAID", oaid_).apply();
    }

    public String getOaid() {
        String oaid__ = getPrefs().getString("KEY_OAID", "");
        String oaid_ = com.ss.union.gamecommon.util.EncryptUtils.decrypt(oaid__, "");
        // A null result from decryption becomes "", so callers always get a non-null string.
        return ensureNotEmpty(oaid_);
    }


    private String ensureNotEmpty(String oaid_) {
        if (TextUtils.isEmpty(oaid_)) {
            oaid_ = "";
        }
        return oaid_;
    }
    private boolean isSdkEnabled() {
        return true;
    }

    public com.ss.union.game.sdk.GameSdk createGameSdk(Context context) {
        return new com.ss.union.game.sdk.GameSdk(this, context);
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(String type) {
        // Null entries in the list are skipped rather than called.
        for (UpdateListener item : listeners) {
            if (item != null) {
                item.onUpdate(type);
            }
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
    public com.ss.union.sdk.common.AppContext getAppContext() {
        if (appContext != null) {
            return appContext;
        }
        Logger.e("AppData", "appContxt not init");
        throw new IllegalStateException("appContxt not init");
    }


    /**
     * Compares each field of lgUser with the current state, adopts new values and marks a change.
     * loggedIn is set true on every non-null call, while lgUser.loggedIn takes isAutoLogin. An
     * empty userId or openId always counts as a change. For example, stored userId "a" with
     * incoming "a" leaves it unchanged, but incoming "" marks a change and stores "".
     */
    public void updateUser(User lgUser, boolean isAutoLogin) {
        if (lgUser == null) {
            return;
        }

        boolean changed = false;
        String userId_ = lgUser.userId;
        if (StringUtils.isEmpty(userId_) || !userId_.equals(userId)) {
            userId = userId_;
            changed = true;
        }
        String loginType_ = lgUser.loginType;
        // loginType is replaced unless the new value is non-empty and equal to the current one.
        if (!StringUtils.isEmpty(loginType_) && loginType_.equals(loginType)) {
            // nothing
        } else {
            loginType = loginType_;
            changed = true;
        }

        String lastOpenId_ = lgUser.openId;
        if (StringUtils.isEmpty(lastOpenId_) || !lastOpenId_.equals(lastOpenId)) {
            lastOpenId = lastOpenId_;
            changed = true;
        }
        // Runs on every update, whether or not the open id changed.
        GameProtectHelper.setGameProtectUserInfo(lastOpenId_);


        String mobile_ = lgUser.mobile;
        // An empty incoming mobile never clears the stored one.
        if (! StringUtils.isEmpty(mobile_) && ! mobile_.equals(mobile)) {
            mobile = mobile_;
            changed = true;
        }
        boolean autoLogin_ = lgUser.autoLogin;
        if (autoLogin != autoLogin_) {
            autoLogin = autoLogin_;
            changed = true;
        }

        boolean phoneVerified_ = lgUser.phoneVerified;
        if (phoneVerified != phoneVerified_) {
            phoneVerified = phoneVerified_;
            changed = true;
        }

        loggedIn = true;
        lgUser.loggedIn = isAutoLogin;

        if (changed || lgUser != user) {
            user = lgUser;
// a new user object (a new token or nickname for the same account too) is kept and saved.
            saveUser(lgUser);
        }
        // The header refresh runs even when nothing changed.
        RealNameManager.getInstance().updateAppLogHeader();

    }

    /**
     * Updates both flags in memory but persists them only when a user is loaded. It writes under
     * the current lastOpenId and leaves LAST_OPEN_ID alone.
     */
    public void setLoginOptions(boolean status, boolean isAutoLogin) {
        phoneVerified = status;
        autoLogin = isAutoLogin;
        if (user != null) {
            user.phoneVerified = phoneVerified;
            user.autoLogin = autoLogin;
            // update userdata
            getPrefs().edit().putString(lastOpenId, user.toJson().toString()).apply();
        }
    }

    /**
     * Relies on updateUser having already set lastOpenId, since that is the key for the record. It
     * writes the user JSON, LAST_OPEN_ID and, when known, LAST_MOBILE. For cloud-phone logins it
     * also maps the mobile to the open id.
     */
    private void saveUser(User lgUser) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(lastOpenId, (lgUser == null) ? "" : lgUser.toJson().toString());
        edit.putString("LAST_OPEN_ID", lastOpenId);
        // save data by mobile
        if (lgUser != null && ! StringUtils.isEmpty(lgUser.mobile)) {
            edit.putString("LAST_MOBILE", lgUser.mobile);

            if (lgUser.loginType.equals(LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue())) {
                edit.putString(lgUser.mobile, lastOpenId);
            }
        } else {
            // With a null user, the entry keyed by the current mobile is blanked.
            if (lgUser == null && ! StringUtils.isEmpty(mobile)) {
                edit.putString(mobile, "");
            }
        }

        edit.apply();
        // The external copy is attempted after the preferences are applied; saveUserDataToSd skips
        // any non-guest or incomplete user.
        UserWithToken userWithToken = new UserWithToken(lgUser, true);
        saveUserDataToSd(context, userWithToken);
    }

    /**
     * Writes only guest users that have both a user id and an open id, and only when storage is
     * mounted and write permission is held. Any exception is logged instead of thrown.
     */
    public void saveUserDataToSd(Context context, UserWithToken lgUser) {
        if (!isValidUser(lgUser)) {
            return;
        }

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                DensityUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ){
            if ((LoginType.LOGIN_TYPE_GUEST.getValue()).equals(lgUser.user.loginType)) {
                try {
                    String filePath = getSdFilePath(context);
                    String userDataJson = lgUser.toJson().toString();
                    String encrypt = com.ss.union.gamecommon.util.EncryptUtils.encrypt(userDataJson, "");
                    FileUtils.writeFile(encrypt, filePath);

                    Logger.d("LGAppLog", "saveUserData2SD():filePath" + filePath + ",user:" + lgUser.user.displayName);

                } catch (Exception e) {
                    Logger.e("LGAppLog", "Exception:" + e);
                }
            }
        }
    }

    /**
     * Reverses saveUserDataToSd. It returns null when storage is unmounted, read permission is
     * missing, the file is empty, the data is invalid or any exception occurs.
     */
    public UserWithToken readUserDataFromSd(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                DensityUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.d("LGAppLog", "readUserDataFromSD()");

            try {
                String filePath = getSdFilePath(context);
                String readDataEncrypt = FileUtils.readFile(filePath);
                if (TextUtils.isEmpty(readDataEncrypt)) {
                    return null;
                }
                String readData = com.ss.union.gamecommon.util.EncryptUtils.decrypt(readDataEncrypt, "");
                if (!TextUtils.isEmpty(readData)) {
                    JSONObject jsonData = new JSONObject(readData);
                    UserWithToken lgUser = UserWithToken.parse(jsonData);
                    if (isValidUser(lgUser)) {
                        return lgUser;
                    }
                }
            } catch (Exception e) {
                Logger.e("LGAppLog", "Exception:" + android.util.Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * The file name is a hash of the package name, so each app gets its own file under
     * ".light_game" in the external storage root.
     */
    private static String getSdFilePath(Context context) {
        String fileName = HashUtils.hash(context.getPackageName() + "_visitor_account_info");
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".light_game" + File.separator + fileName;
    }

    /**
     * A record counts only with both user id and open id present; this is used for both writing
     * and reading.
     */
    private static boolean isValidUser(UserWithToken lgUser) {
        return (lgUser != null && lgUser.user != null
                && !TextUtils.isEmpty(lgUser.user.userId) && !TextUtils.isEmpty(lgUser.user.openId));
    }

    /**
     * Looks up the preferences by name on each call, so context must be non-null.
     */
    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE);
    }

    public String getLastMobile() {
        return getPrefs().getString("LAST_MOBILE", "");
    }

    public User getUser() {
        return user;
    }

    public String getLastOpenId() {
        return lastOpenId;
    }

    /** The token of the logged-in user, null when nobody is logged in. */
    public String getToken() {
        return user == null ? null : user.token;
    }

    public String getUserId() {
        return userId;
    }
}
