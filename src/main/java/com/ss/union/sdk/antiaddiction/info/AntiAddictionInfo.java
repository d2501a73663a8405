/*
 * Carries one play-time check for an account or a device: who is asked (source, userId, token,
 * did) and what came back (remaining minutes, adult and holiday flags, limits, and whether
 * anti-addiction is on).
 */
package com.ss.union.sdk.antiaddiction.info;

import com.ss.union.sdk.common.api.model.BaseResult;

/**
 * The backend's play-time reply for a user or a device; remainingTime is in minutes.
 */
public class AntiAddictionInfo extends BaseResult {
    /**
     * Each source carries the lowercase string that getValue returns.
     */
    public enum AccountSource {
        ACCOUNT("account"), DEVICE("device");

        private final String value;

        AccountSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * DEVICE until a caller sets ACCOUNT.
     */
    public AccountSource source = AccountSource.DEVICE;
    public String userId;
    public String token;
    public String did;
    public boolean heartBeat;
    public boolean canceled;
    /**
     * Stays -1 until a reply fills it in.
     */
    public int remainingTime = -1;
    public boolean isLegalHoliday;
    public boolean isAdult;
    public boolean unverifiedLimit;
    public long startTime;
    public boolean antiEnabled;

    public boolean isAntiEnabled() {
        return antiEnabled;
    }
}
