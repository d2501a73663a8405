package com.ss.union.gamecommon.model;

/**
 * A date of the game's privacy policy, as the game passes it to AppConfig.Builder.setPrivacyTime.
 */
public class PrivacyDate {
    private final int year;
    private final int month;
    private final int day;

    /**
     * Values are kept as given with no range check, so month 13 or day 0 is accepted.
     */
    public PrivacyDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
