/*
 * Binding variant of the one-key phone page: it supplies bind-specific text keys, reports a launch
 * event once the base class has handled a carrier result, and falls back to the normal bind page
 * whenever the one-key flow does not finish here. Every fallback builds that page with this
 * fragment's own arguments, so values such as the action type carry over. Login success and the
 * other-account choice replace this page, while the normal-page and login-error paths open the new
 * page on top of it.
 */
package com.ss.union.login.sdk.login.onekey.impl;

import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.FragmentHelper;
import com.ss.union.login.sdk.login.normal.impl.NormalBindFragment;
import com.ss.union.login.sdk.login.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.module.user.report.UserEventReporter;
import com.ss.union.login.sdk.util.FragmentBuilder;

import java.util.HashMap;
import java.util.Map;

public class OneKeyBindFragment extends OneKeyBaseFragment
{
    public static Fragment createBindFragment()
    {
        // The action type argument is what marks this instance of the shared one-key page as a
        // bind flow rather than a switch flow.
        return FragmentBuilder.newBuilder(OneKeyBindFragment.class)
                .putArg("action_type","action_type_bind").build();
    }

    @Override
    protected void onCancel()
    {
        // Cancelling finishes the flow with code -1004 and no result data.
        finishWithCode(-1004, "\u53d6\u6d88\u7ed1\u5b9a", null);
    }

    @Override
    protected void onCarrierResult(LGCarrierQueryResult result)
    {
        // The base class handles the result before the launch event is reported, so the event
        // follows whatever the base shows.
        super.onCarrierResult(result);
        Map<String,String> params=new HashMap<>();
        params.put("launch_show","phone_bind_login");
        UserEventReporter.report(params);
    }

    @Override
    protected void showNormalPage()
    {
        super.showNormalPage();
        openFragment(createNormalBindFragment());
    }

    @Override
    protected void onPhoneLoginSuccess(String mobile, String boundMobile)
    {
        replaceFragment(createNormalBindFragment());
    }

    @Override
    protected void onPhoneLoginError(String message,String currentPhone)
    {
        openFragment(createNormalBindFragment());
    }

    @Override
    protected void onOtherAccountLogin()
    {
        replaceFragment(createNormalBindFragment());
    }

    private Fragment createNormalBindFragment()
    {
        return FragmentHelper.attachArguments(NormalBindFragment.createFragment(), getArguments());
    }

    @Override
    protected String getAccountTextKey()
    {
        return "lg_login_bind_account";
    }

    @Override
    protected String getCurrentPhoneTextKey()
    {
        return "lg_login_bind_current_phone";
    }

    @Override
    protected String getOtherAccountTextKey()
    {
        return "lg_login_bind_other_account";
    }
}
