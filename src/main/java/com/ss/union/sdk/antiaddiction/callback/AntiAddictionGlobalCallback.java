package com.ss.union.sdk.antiaddiction.callback;

import com.ss.union.sdk.antiaddiction.result.AntiAddictionMessages;

/**
 * The game's anti-addiction callback: warnings, time-up and curfew.
 */
public interface AntiAddictionGlobalCallback {
    /**
     * Every anti-addiction notice reaches the game through this one method.
     */
    void onAntiAddictionMessage(AntiAddictionMessages message);
}
