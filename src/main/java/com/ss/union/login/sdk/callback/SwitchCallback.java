package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.SwitchAccountResult;

/**
 * 切换账号事件回调
 */
public interface SwitchCallback {
    /**
     * Reports the real-name state: whether the user is verified, and whether an adult.
     */
    public void onStateChanged(boolean realNameValid, boolean isAdult);

    //切换账号完成的结果回调
    void onSwitched(SwitchAccountResult switchAccountResult);

}
