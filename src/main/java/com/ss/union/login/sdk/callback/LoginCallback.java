package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.SwitchAccountResult;
import com.ss.union.login.sdk.model.User;

/**
 * 登录回调接口
 * <p>
 * 用于接收登录或切换账号的结果通知。
 */
public interface LoginCallback {

    /**
     * 切换账号结果回调
     *
     * @param switchAccountResult 切换账号的结果数据
     * @param errCode   结果代码
     */
    void onResult(SwitchAccountResult switchAccountResult, final int errCode);

    /**
     * 登录结果回调
     *
     * @param userInfo 用户信息
     * @param errCode  结果代码
     */
    void onResult(final User userInfo, final int errCode);
}
