/*
 * The phone-number page shared by login, switch and bind, told apart by action_type. onCreateView
 * finds the input, the agreement box and the send button, and initData, called by the base once
 * the activity exists, wires the button to sendCode. sendCode checks the number and the agreement,
 * shows the base's loading dialog and calls accountApi. Its e callback opens LGSmsCodeFragment
 * with the number, area, retry time and send time, while its a callback shows the error. Back
 * finishes the activity with -1004 under the flow's result code.
 */
package com.ss.union.login.sdk.login.normal.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.fragment.LGBaseSendCodeFragment;
import com.ss.union.login.sdk.fragment.LGSmsCodeFragment;
import com.ss.union.sdk.views.LGFormattedEditText;

/**
 * The phone-number page of login, switch and bind: it sends the SMS code and opens the code page.
 */
public class NormalLoginFragment extends LGBaseSendCodeFragment {
    private static final String AREA = "+86";
    private View contentView;
    private LGFormattedEditText phoneInput;
    private CheckBox agreeBox;
    private TextView sendButton;

    /**
     * Every call sets action_type, which the base's onCreate reads into actionType.
     */
    public static NormalLoginFragment newInstance(String actionType) {
        NormalLoginFragment fragment = new NormalLoginFragment();
        Bundle args = new Bundle();
        args.putString("action_type", actionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_phone_login"), container, false);
        phoneInput = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_phone_input"));
        agreeBox = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_phone_agree"));
        sendButton = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_phone_send_code"));
        return contentView;
    }

    @Override
    protected void initData() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    private void sendCode() {
        final String number = phoneInput.getRealText();
        // Exactly 11 characters are needed; for example, 10 or 12 digits stop here with a message
        // and no request.
        if (number.length() != 11) {
            showError(0, ResourceHelper.getInstance().getString("lg_phone_number_invalid"));
            return;
        }
        // The agreement box must be ticked before anything is sent.
        if (!agreeBox.isChecked()) {
            showError(0, ResourceHelper.getInstance().getString("lg_phone_agree_terms"));
            return;
        }
        // mobile is set before the request, so it holds the number even if sending fails.
        mobile = number;
        showLoading();
        // The number goes out as area, dash, number, for example "+86-" followed by the 11 digits.
        accountApi.a(AREA + "-" + number, null, 24, new com.bytedance.sdk.account.f.b.a.b() {
            @Override
            public void e(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response) {
                // Both callbacks hide the dialog first, so it never stays up after a reply.
                hideLoading();
                // A copy of this page's arguments, so the code page inherits its keys while this
                // page's Bundle stays unchanged.
                Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                args.putString("mobile", number);
                args.putString("area", AREA);
                args.putInt("retry_time", response.h.s);
                // Records when the code was sent, next to retry_time.
                args.putLong("current_time", System.currentTimeMillis());
                args.putString("action_type", actionType);
                LGSmsCodeFragment codePage = new LGSmsCodeFragment();
                codePage.setArguments(args);
                openFragment(codePage);
            }

            @Override
            public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.f.a.e> response, int errorCode) {
                hideLoading();
                showError(errorCode, response.d);
            }
        });
    }

    @Override
    protected ViewGroup getContentLayout() {
        return (ViewGroup) contentView;
    }

    @Override
    protected void onCaptchaVerified(String ticket, int type) {
        // The ticket and type are not used; a passed captcha simply sends the code again.
        sendCode();
    }

    /** Closing the page cancels the login, switch or bind with -1004. */
    @Override
    protected void onBackClicked() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // switch maps to switch_account, bind maps to visitor_bind, and anything else maps to
        // login.
        String resultCode = "action_type_switch".equals(actionType) ? "switch_account"
                : "action_type_bind".equals(actionType) ? "visitor_bind" : "login";
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", -1004);
        intent.putExtra("error_msg", ResourceHelper.getInstance().getString("lg_login_cancel"));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
