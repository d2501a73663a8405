/*
 * Sends each floating-ball click to EventLogger as a named event under one fixed category and
 * label.
 */
package com.ss.union.vapp;

import com.ss.union.login.sdk.util.EventLogger;

/**
 * The floating ball's click events.
 */
public class VappEventReporter {
    /**
     * The click string is the only part that varies between events.
     */
    private static void report(String click) {
        EventLogger.logEvent("Light_GAME", "float_ball", click);
    }

    public static void reportBallClick() {
        report("ball_click");
    }

    public static void reportVolumeStateClick() {
        report("volume_state_click");
    }

    public static void reportUseVolumeClick() {
        report("use_volume_click");
    }

    public static void reportVappClick() {
        report("vapp_click");
    }
}
