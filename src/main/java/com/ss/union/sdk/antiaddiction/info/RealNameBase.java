package com.ss.union.sdk.antiaddiction.info;

import com.ss.union.sdk.common.api.model.BaseResult;

/**
 * A real-name submission: the name and ID number sent, and the verdict that comes back.
 */
public class RealNameBase extends BaseResult {
    public String identifyCode;
    public String identifyName;
    public boolean realNameValid;
    public boolean isAdult;
}
