/*
 * Shared base for the phone pages that send an SMS code. onCreate builds the account API and
 * captcha objects and reads the flow's action type from the arguments. onViewCreated wires the
 * header's back button, and onActivityCreated then calls the subclass's initData, by which point
 * the subclass's views exist. Subclasses share one non-cancelable loading dialog that is built
 * once and reused, plus helpers for error messages, debug logs and failure events. getLoginType
 * turns the action type into the number that events report.
 */
package com.ss.union.login.sdk.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.debug.DebugLogger;

/**
 * Base of the phone pages that send an SMS code: the account SDK's phone API and captcha, the
 * page header and the loading dialog.
 */
public abstract class LGBaseSendCodeFragment extends AbsMobileFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    protected String mobile;
    /**
     * Login is the default, and onCreate replaces it only when the arguments carry action_type.
     */
    protected String actionType = "action_type_login";
    protected com.bytedance.sdk.account.a.f accountApi;
    protected com.bytedance.bdturing.a_2 sliderVerifier;
    protected View headerView;
    private ProgressDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = com.bytedance.sdk.account.d.d.b(getActivity());
        sliderVerifier = new com.bytedance.bdturing.a_2();
        if (getArguments() != null) {
            // Passing actionType as the default keeps "action_type_login" when the caller's Bundle
            // has no action_type key.
            actionType = getArguments().getString("action_type", actionType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_login_header"));
        View back = view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_login_back"));
        // A layout without the back view gets no listener, so a subclass layout may leave it out.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView and onViewCreated, so subclasses can use the
        // views they found there.
        initData();
    }

    protected abstract void initData();

    /** The page's content below the header. */
    protected abstract ViewGroup getContentLayout();

    /** The captcha passed; the code can be sent again. */
    protected abstract void onCaptchaVerified(String ticket, int type);

    /** The header's back button: leaves the flow. */
    protected void onBackClicked() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onGlobalLayout() {
    }

    /** The kind of login for events: 1 login, 2 switch, 3 bind. */
    protected int getLoginType() {
        // Any value other than switch or bind, including an unknown one, counts as login (1).
        if ("action_type_switch".equals(actionType)) {
            return 2;
        }
        if ("action_type_bind".equals(actionType)) {
            return 3;
        }
        return 1;
    }

    protected void showLoading() {
        if (getActivity() == null) {
            return;
        }
        // The dialog is made once and kept, so repeated showLoading calls neither stack dialogs
        // nor show one twice.
        if (loading == null) {
            loading = new ProgressDialog(getActivity());
            loading.setCancelable(false);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    protected void hideLoading() {
        // Does nothing when the dialog was never made or is already hidden, so callers may call it
        // on every result path.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    protected void showError(int code, String message) {
        if (getActivity() != null) {
            BaseFragment.showMessage(getActivity(), code, message);
        }
    }

    protected void printLog(String message) {
        DebugLogger.log("LightGameLog", "fun_account 帐号", message);
    }

    protected void logFailEvent(String event, int code, LoginType type, long duration) {
        EventLogger.logEvent("Light_GAME", event, type.getName(), code, duration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the page.
        hideLoading();
    }
}
