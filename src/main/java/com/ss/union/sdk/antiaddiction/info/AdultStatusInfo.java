package com.ss.union.sdk.antiaddiction.info;

import com.ss.union.sdk.common.api.model.BaseResult;

/**
 * The device's real-name state, and which check asked for it.
 */
public class AdultStatusInfo extends BaseResult {
    /**
     * Which check requested this state; read back alongside the verdict.
     */
    public int checkFromType;
    public boolean realNameValid;
    public boolean isAdult;
}
