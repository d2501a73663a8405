/*
 * Account-switch variant of the one-key phone page: it picks switch-specific text keys, with a
 * separate set when the arguments mark the page as opened from the visitor limit, and sends the
 * user to the normal switch page whenever the one-key flow cannot finish here. When a carrier
 * result arrives, it first checks whether the current user already signed in by phone with that
 * same number. If so, it replaces itself with the normal switch page and skips both the base
 * handling and the launch event. Each normal page is built with this fragment's arguments, so the
 * visitor-limit flag and the action type carry over.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.FragmentHelper;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.error.SwitchAccountError;
import com.ss.union.login.sdk.login.normal.impl.NormalSwitchFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.report.UserEventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.sdk.article.base.AppData;

import java.util.HashMap;
import java.util.Map;

public class OneKeySwitchFragment extends OneKeyBaseFragment
{
    public static Fragment createSwitchFragment()
    {
        // The action type argument is what marks this instance of the shared one-key page as a
        // switch flow.
        return FragmentBuilder.newBuilder(OneKeySwitchFragment.class)
                .putArg("action_type", "action_type_switch").build();
    }

    @Override
    protected void showNormalPage()
    {
        super.showNormalPage();
        openFragment(createNormalSwitchFragment());
    }

    @Override
    protected void onPhoneLoginSuccess(String mobile, String boundMobile)
    {
        replaceFragment(createNormalSwitchFragment());
    }

    @Override
    protected void onPhoneLoginError(String message,String currentPhone)
    {
        openFragment(createNormalSwitchFragment());
    }

    @Override
    protected void onOtherAccountLogin()
    {
        replaceFragment(createNormalSwitchFragment());
    }

    @Override
    protected void onCancel()
    {
        // Unlike the bind page, cancelling reports an error message from the cancel-switch
        // constant rather than a numeric code.
        finishWithError(SwitchAccountError.CANCEL_SWITCH.getMessage());
    }

    @Override
    protected void onCarrierResult(LGCarrierQueryResult result)
    {
        // isPhoneLoggedIn has already replaced this fragment when it returns true, so returning
        // here keeps the base class from showing the one-key page and stops the launch event from
        // being reported.
        if(isPhoneLoggedIn(result)){
            Logger.debug("","the phone has login,direct jump to normal login");
            return;
        }
        super.onCarrierResult(result);
        Map<String,String> params=new HashMap<>();
        params.put("launch_show","phone_switch_login");
        UserEventReporter.report(params);
    }

    /**
     * 当前登录账号是以该手机号登录的手机账号时，直接跳转到普通切换页
     */
    private boolean isPhoneLoggedIn(LGCarrierQueryResult result){
        // Besides answering, this check performs the replacement itself, so callers must only stop
        // and not navigate again. All three conditions must hold: a stored user exists, its login
        // type is one of the two phone types, and its mobile equals the carrier phone.
        // TextUtils.equals counts two nulls as equal, so a result without a phone matches a phone
        // user whose mobile is null.
        User user=AppData.getInstance().getUser();
        if(user!=null
                && (TextUtils.equals(user.loginType, LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue())
                ||TextUtils.equals(user.loginType, LoginType.LOGIN_TYPE_PHONE.getValue()))
                && TextUtils.equals(result.getPhone(),user.mobile)){
            replaceFragment(createNormalSwitchFragment());
            return true;
        }
        return false;
    }

    @Override
    protected String getAccountTextKey()
    {
        // Each of the three text-key getters returns the visitor-limit variant when the flag is
        // set and the plain switch key otherwise.
        return isFromVisitorLimit()?"lg_login_switch_account_from_visitor_limit":"lg_login_switch_account";
    }

    @Override
    protected String getCurrentPhoneTextKey()
    {
        return isFromVisitorLimit()?"lg_login_switch_current_phone_from_visitor_limit":"lg_login_switch_current_phone";
    }

    @Override
    protected String getOtherAccountTextKey()
    {
        return isFromVisitorLimit()?"lg_login_switch_other_account_from_visitor_limit":"lg_login_switch_other_account";
    }

    private Fragment createNormalSwitchFragment()
    {
        return FragmentHelper.attachArguments(NormalSwitchFragment.createFragment(), getArguments());
    }

    private boolean isFromVisitorLimit()
    {
        // With no arguments, or with arguments that lack the flag, the page is treated as not
        // coming from the visitor limit.
        return getArguments()!=null
                ?getArguments().getBoolean("key_from_visitor_limit", false)
                :false;
    }
}
