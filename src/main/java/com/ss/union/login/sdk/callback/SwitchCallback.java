package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.SwitchAccountResult;

/**
 * 切换账号事件回调
 */
public interface SwitchCallback {
    /**
     * Reports the login state, and whether an account switch is in progress.
     */
    public void onStateChanged(boolean isLogin, boolean isSwitching);

    //切换账号完成的结果回调
    void onSwitched(SwitchAccountResult switchAccountResult);

}
