/*
 * Holds the SDK's app settings, which callers assemble through the nested Builder and read back
 * through getters. Builder setters store values and reject empty strings or null dates at once.
 * build() then checks that every required field was set and that the login mode is -1, 1 or 2
 * before passing itself to the private constructor. The constructor copies each builder field and
 * turns the two privacy dates into year-month-day strings, so an AppConfig can only come from
 * build().
 */
package com.ss.union.gamecommon;

import com.bytedance.sdk.account.platform.onekey.e;
import com.ss.union.gamecommon.util.StringUtils;

public final class AppConfig {
    public boolean isInitialized() {
        return initialized;
    }
    private AppConfig(Builder builder) {
        mChannel = builder.mChannel;
        mAppName = builder.mAppName;
        mAppCompanyName = builder.mAppCompanyName;
        if (builder.mPrivacyStart != null) {
            // Joins year, month and day with hyphens exactly as the getters return them; no
            // padding or other formatting is added here.
            mAppPrivacyStartDate = builder.mPrivacyStart.getYear() + "-" + builder.mPrivacyStart.getMonth() + "-" + builder.mPrivacyStart.getDay();
        } else {
            // build() rejects a missing date before it calls this constructor, so this
            // empty-string fallback applies only when a date is null.
            mAppPrivacyStartDate = "";
        }
        if (builder.mPrivacyEnd != null) {
            mAppPrivacyEndDate = builder.mPrivacyEnd.getYear() + "-" + builder.mPrivacyEnd.getMonth() + "-" + builder.mPrivacyEnd.getDay();
        } else {
            mAppPrivacyEndDate = "";
        }
        mAppCompanyRegisterAddress = builder.mAppCompanyRegisterAddress;
        mSilentLogin = builder.mSilentLogin;
        mTimeout = builder.mTimeout;
        mRegion = builder.mRegion;
        mLanguage = builder.mLanguage;
        mLogLevel = builder.mLogLevel;
        mAppCrashEnable = builder.mAppCrashEnable;
        mTestMode = builder.mTestMode;
        mDebugMode = builder.mDebugMode;
        // The array reference is taken from the builder as is, so the builder and this config
        // share the same array.
        mSceneIds = builder.mSceneIds;
        mOaidEnabled = builder.mOaidEnabled;
        mAuthenticationEnabled = builder.mAuthenticationEnabled;
        mAppKey = builder.mAppKey;
        mLogEnable = builder.mLogEnable;
        mAppId = builder.mAppId;
        mLoginMode = builder.mLoginMode;
        mNormalLogin = builder.mNormalLogin;
        oneKeyHandler = builder.oneKeyHandler;
        initialized = builder.initialized;
        mDataCollect = builder.mDataCollect;
        mAutoLogin = builder.mAutoLogin;
        mIsPrivacyAgreed = builder.mIsPrivacyAgreed;
    }

    /**
     * These seven fields are the ones build() requires; the privacy dates are kept only in their
     * string form.
     */
    private final String mAppId;
    private final String mChannel;
    private final String mAppName;
    private final String mAppCompanyName;
    private final String mAppPrivacyStartDate;
    private final String mAppPrivacyEndDate;
    private final String mAppCompanyRegisterAddress;
    /**
     * Optional, and build() never checks it; it stays null unless setAppKey is called.
     */
    private String mAppKey;


    /**
     * These initializers never decide a value, because the constructor assigns every one of these
     * fields from the builder.
     */
    private boolean mAuthenticationEnabled = false;
    private boolean mLogEnable = true;
    private boolean mDebugMode = false;
    private boolean mOaidEnabled = false;
    private boolean mTestMode = false;
    private boolean mAppCrashEnable = true;
    private int mLogLevel = 0;
    private String mLanguage;
    private String mRegion;
    private int mTimeout;
    private boolean mSilentLogin = false;
    /**
     * Always -1, 1 or 2 in a built config, because build() rejects any other value.
     */
    private int mLoginMode;
    private boolean mNormalLogin = true;
    private boolean initialized = false;
    private int[] mSceneIds;
    private e oneKeyHandler;

    public boolean isDataCollect() {
        return mDataCollect;
    }

    private boolean mDataCollect = false;
    private boolean mAutoLogin;

    public boolean isPrivacyAgreed() {
        return mIsPrivacyAgreed;
    }

    private boolean mIsPrivacyAgreed;

    public boolean isNormalLogin() {
        return mNormalLogin;
    }

    public int getLoginMode() {
        return mLoginMode;
    }

    public String getAppId() {
        return mAppId;
    }

    public boolean isLogEnabled() {
        return mLogEnable;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getCompanyName() {
        return mAppCompanyName;
    }

    public String getPrivacyStart() {
        return mAppPrivacyStartDate;
    }

    public String getPrivacyEnd() {
        return mAppPrivacyEndDate;
    }

    public String getCompanyRegisterAddress() {
        return mAppCompanyRegisterAddress;
    }

    public boolean isSilentLogin() {
        return mSilentLogin;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public boolean isCrashReportEnabled() {
        return mAppCrashEnable;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public boolean isTestMode() {
        return mTestMode;
    }

    /**
     * Returns the stored array itself, which is null unless the builder held one.
     */
    public int[] getSceneIds() {
        return mSceneIds;
    }

    public boolean isOaidEnabled() {
        return mOaidEnabled;
    }

    public boolean isAuthEnabled() {
        return mAuthenticationEnabled;
    }

    public e getOneKeyHandler() {
        return oneKeyHandler;
    }

    public boolean isAutoLogin() {
        return mAutoLogin;
    }

    /**
     * Each setter returns the builder so calls can chain. build() does not reset the builder, so
     * one builder can produce several configs.
     */
    public static final class Builder {
        private String mAppId;
        private String mChannel;
        private String mAppName;
        private String mAppCompanyName;
        private com.ss.union.gamecommon.model.PrivacyDate mPrivacyStart;
        private com.ss.union.gamecommon.model.PrivacyDate mPrivacyEnd;
        private String mAppCompanyRegisterAddress;
        private String mAppKey;
        /**
         * The real defaults of a built config live in these initializers, because the AppConfig
         * constructor copies every field unchanged.
         */
        private boolean mSilentLogin = false;
        private int mTimeout;
        private String mRegion;
        private String mLanguage;
        private int mLogLevel = 0;
        private int mLoginMode = 0;
        private boolean mAppCrashEnable = true;
        private boolean mDebugMode = false;
        private boolean mTestMode = false;
        private boolean mOaidEnabled = false;
        private boolean mAuthenticationEnabled = false;
        private int[] mSceneIds;
        private e oneKeyHandler;
        private boolean mLogEnable = true;
        private boolean mNormalLogin = true;
        private boolean initialized = false;
        private boolean mDataCollect = false;
        private boolean mAutoLogin;
        private boolean mIsPrivacyAgreed;

        public Builder setNormalLogin(boolean pNormalLogin) {
            mNormalLogin = pNormalLogin;
            return this;
        }

        public Builder setLoginMode(int pLoginMode) {
            mLoginMode = pLoginMode;
            return this;
        }

        public Builder setAppKey(String pAppKey) {
            mAppKey = pAppKey;
            return this;
        }

        /**
         * Throws NullPointerException for null and for empty input alike, for example
         * setAppId(""). The check runs before the assignment, so a rejected value never replaces
         * one set earlier.
         */
        public Builder setAppId(String pAppId) {
            if (StringUtils.isEmpty(pAppId)) {
                throw new NullPointerException("appID is null or is empty ");
            }
            mAppId = pAppId;
            return this;
        }

        /**
         * Same check as setAppId; the name, company and address setters below follow the same
         * pattern.
         */
        public Builder setChannel(String pChannel) {
            if (StringUtils.isEmpty(pChannel)) {
                throw new NullPointerException("channel is null or is empty ");
            }
            mChannel = pChannel;
            return this;
        }

        public Builder setAppName(String pAppName) {
            if (StringUtils.isEmpty(pAppName)) {
                throw new NullPointerException("appName is null or is empty ");
            }
            mAppName = pAppName;
            return this;
        }

        public Builder setCompanyName(String pAppCompanyName) {
            if (StringUtils.isEmpty(pAppCompanyName)) {
                throw new NullPointerException("appCompanyName is null or is empty ");
            }
            mAppCompanyName = pAppCompanyName;
            return this;
        }

        /**
         * Both dates must be given together. If either one is null, neither is stored and any
         * earlier pair stays in place.
         */
        public Builder setPrivacyTime(com.ss.union.gamecommon.model.PrivacyDate privacyStart, com.ss.union.gamecommon.model.PrivacyDate privacyEnd) {
            if (privacyStart == null || privacyEnd == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            }
            mPrivacyStart = privacyStart;
            mPrivacyEnd = privacyEnd;
            return this;
        }

        public Builder setCompanyRegisterAddress(String pAppCompanyRegisterAddress) {
            if (StringUtils.isEmpty(pAppCompanyRegisterAddress)) {
                throw new NullPointerException("company register address is null or is empty ");
            }
            mAppCompanyRegisterAddress = pAppCompanyRegisterAddress;
            return this;
        }
        public Builder setDebugMode(boolean debugMode) {
            mDebugMode = debugMode;
            return this;
        }

        public Builder setAutoLogin(boolean pAutoLogin) {
            mAutoLogin = pAutoLogin;
            return this;
        }

        public Builder setPrivacyAgreed(boolean agreed) {
            mIsPrivacyAgreed = agreed;
            return this;
        }

        /**
         * Checks run in a fixed order and the first failure wins: a missing string gives
         * IllegalStateException, missing dates give NullPointerException, and the login mode is
         * checked last.
         */
        public AppConfig build() {
            if (StringUtils.isEmpty(mAppId)) {
                throw new IllegalStateException("appID == null");
            }

            if (StringUtils.isEmpty(mChannel)) {
                throw new IllegalStateException("mChannel == null");
            }

            if (StringUtils.isEmpty(mAppName)) {
                throw new IllegalStateException("mAppName == null");
            }

            if (StringUtils.isEmpty(mAppCompanyName)) {
                throw new IllegalStateException("mAppCompanyName == null");
            }

            // This can only happen when setPrivacyTime was never called, because that setter never
            // stores a null date.
            if (mPrivacyStart == null || mPrivacyEnd == null) {
                throw new NullPointerException("privacy time is null or is empty ");
            }

            if (StringUtils.isEmpty(mAppCompanyRegisterAddress)) {
                throw new IllegalStateException("mAppCompanyRegisterAddress == null");
            }

            // Accepts only -1, 1 or 2. A builder whose login mode was never set still holds its
            // starting value of 0 and fails here.
            if (mLoginMode != -1 && mLoginMode != 1 && mLoginMode != 2) {
                throw new IllegalStateException("login_mode must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN or LoginMode.LOGIN_NORMAL");
            }
            // The constructor copies the builder's fields, so later setter calls do not change
            // this config; only the scene-id array reference stays shared.
            return new AppConfig(this);
        }
    }
}
