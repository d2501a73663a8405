/*
 * The one-key page of switch and bind; subclasses supply the texts and the handling for cancel,
 * success, error and other-account. Once the activity exists, it registers a callback with
 * com.bytedance.sdk.account.d.d.c(...).a. A number-and-carrier result fills the masked number and
 * the carrier name, and a failure calls showNormalPage. The login button registers a second
 * callback through b. It posts that callback's number and token to ONE_KEY_LOGIN and queues the
 * HTTP reply on handler as what 10 or 11, the values handleMessage checks. handleMessage parses
 * the user and calls onLoginSuccess, or maps the error, with an already-bound number counted as
 * success.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.params.LoginParams;

import org.json.JSONObject;

import java.util.List;

/**
 * The one-key page of switch and bind: it offers the device's own number, logs in with the
 * carrier's token, and hands every other way over to the normal page of its flow.
 */
public abstract class OneKeyBaseFragment extends AbsMobileFragment {
    /** The backend's answer for a number that already belongs to another account. */
    private static final int ERROR_PHONE_BOUND = 10130;
    private TextView phoneView;
    private TextView carrierView;
    /**
     * The device's number from the first query. It is null until that result arrives and is passed
     * to the error and bound-number callbacks.
     */
    private String phone;

    protected abstract void onCancel();

    protected abstract void onPhoneLoginSuccess(String mobile, String boundMobile);

    protected abstract void onPhoneLoginError(String message, String currentPhone);

    protected abstract void onOtherAccountLogin();

    protected abstract String getAccountTextKey();

    protected abstract String getCurrentPhoneTextKey();

    protected abstract String getOtherAccountTextKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_one_key"), container, false);
        phoneView = view.findViewById(id("lg_one_key_phone"));
        carrierView = view.findViewById(id("lg_one_key_carrier"));
        ((TextView) view.findViewById(id("lg_one_key_account_text"))).setText(text(getAccountTextKey()));
        ((TextView) view.findViewById(id("lg_one_key_current_phone"))).setText(text(getCurrentPhoneTextKey()));
        TextView other = view.findViewById(id("lg_one_key_other"));
        other.setText(text(getOtherAccountTextKey()));
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherAccountLogin();
            }
        });
        view.findViewById(id("lg_one_key_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithCarrier();
            }
        });
        view.findViewById(id("lg_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        com.bytedance.sdk.account.d.d.c(getActivity()).a(new com.bytedance.sdk.account.platform.a.b() {
            @Override
            public void a(String number, String carrier, String token) {
                // The reply can arrive after the page is gone, and isAdded keeps it from touching
                // views of a detached page.
                if (isAdded()) {
                    onCarrierResult(LGCarrierQueryResult.parse(number, carrier));
                }
            }

            @Override
            public void a(int code, String message) {
                if (isAdded()) {
                    // On failure no number is shown; what happens next is up to subclasses through
                    // showNormalPage, which does nothing here.
                    showNormalPage();
                }
            }
        });
    }

    /** Shows the device's number and its carrier. */
    protected void onCarrierResult(LGCarrierQueryResult result) {
        phone = result.getPhone();
        phoneView.setText(mask(phone));
        carrierView.setText(result.getCarrierTitle());
    }

    /** The carrier could not give the number; subclasses open the normal page. */
    protected void showNormalPage() {
    }

    private void loginWithCarrier() {
        com.bytedance.sdk.account.d.d.c(getActivity()).b(new com.bytedance.sdk.account.platform.a.b() {
            @Override
            public void a(String number, String carrier, String token) {
                // Bind flows send BIND and all others send NORMAL, both with the phone login type.
                List<KeyValue> params = LoginParams.buildParams(isBind() ? "BIND" : "NORMAL", LoginType.LOGIN_TYPE_PHONE);
                params.add(new KeyValue("mobile", number));
                params.add(new KeyValue("carrier_token", token));
                // An exception while starting the post becomes the same what-11 failure as a
                // failed request.
                try {
                    HttpUtils.getInstance().postFormAsync(LoginUrls.ONE_KEY_LOGIN, params, new com.ss.union.gamecommon.net.HttpCallback() {
                        @Override
                        public void onFailure(HttpError error) {
                            send(11, error);
                        }

                        @Override
                        public void onSuccess(String response) {
                            send(10, response);
                        }
                    });
                } catch (Exception e) {
                    send(11, new HttpError(e.getMessage()));
                }
            }

            @Override
            public void a(int code, String message) {
                // A failure of the one-key callback itself goes to onPhoneLoginError with the
                // number shown on the page.
                onPhoneLoginError(message, phone);
            }
        });
    }

    private void send(int what, Object obj) {
        // Replies are queued on handler with obj set to the body or the HttpError, rather than
        // being handled inside the HTTP callback.
        Message message = handler.obtainMessage(what);
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops replies that arrive after the page left its activity.
        if (!isAdded()) {
            return;
        }
        if (msg.what == 10) {
            try {
                // The user comes from the reply's data object; a body that isn't valid JSON throws
                // and is reported through onPhoneLoginError.
                onLoginSuccess(User.parse(new JSONObject((String) msg.obj).optJSONObject("data")), resultCode());
            } catch (Exception e) {
                onPhoneLoginError(e.getMessage(), phone);
            }
        } else {
            HttpError error = (HttpError) msg.obj;
            // 10130 goes to onPhoneLoginSuccess, with the page's number as both arguments, instead
            // of the error path.
            if (error.getCode() == ERROR_PHONE_BOUND) {
                onPhoneLoginSuccess(phone, phone);
            } else {
                onPhoneLoginError(error.getMessage(), phone);
            }
        }
    }

    private boolean isBind() {
        // Anything but action_type_bind, or no arguments at all, counts as switch.
        return getArguments() != null && "action_type_bind".equals(getArguments().getString("action_type"));
    }

    private String resultCode() {
        return isBind() ? "visitor_bind" : "switch_account";
    }

    /** Ends the flow with an error code and message. */
    protected void finishWithCode(int code, String message, LoginType type) {
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode());
        intent.putExtra("error_code", code);
        intent.putExtra("error_msg", message);
        // login_type is added only when a type is given; finishWithError passes none.
        if (type != null) {
            intent.putExtra("login_type", type.getValue());
        }
        finishWithResult(intent);
    }

    /** Ends the switch flow as cancelled, with the message given. */
    protected void finishWithError(String message) {
        // Always -1004 with no login_type, while result_code still follows isBind.
        finishWithCode(-1004, message, null);
    }

    private void finishWithResult(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            // RESULT_OK is set on every path, so error_code is what tells the outcome.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void openFragment(Fragment fragment) {
        super.openFragment(fragment);
    }

    private static String mask(String number) {
        // A null, empty or shorter-than-7 number is returned unchanged, since the slices below
        // need 7 characters.
        if (TextUtils.isEmpty(number) || number.length() < 7) {
            return number;
        }
        // Keeps the first three characters and everything from index 7, so 13812345678 becomes
        // 138****5678; a 7-character number gives its first three plus the stars.
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }

    private static String text(String key) {
        return ResourceHelper.getInstance().getString(key);
    }
}
