/*
 * Runs the SMS verification-code step of phone login, switch or bind. onCreate reads the number,
 * area, countdown values and action type from the arguments, and onActivityCreated builds the
 * four-digit code box and the resend countdown from them, so the arguments must be read first. A
 * finished code takes one of two paths: numbers that VirtualPhoneChecker accepts are posted
 * straight to the phone-code URL by verifyPhoneCode; all others go through the account API in
 * loginWithCode and then the cloud-phone login in requestCloudPhoneAuth. Both paths post their
 * HTTP result to the handler as what 10 for success or 11 for failure, and handleMessage then
 * branches on actionType. The resend button is driven by a CountdownTimer that pauses and resumes
 * with the fragment. A resend may open a slider check, and a passed check resends.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.account.a.a.d;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.check.UserStatusChecker;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.module.user.report.UserEventReporter;
import com.ss.union.login.sdk.params.LoginParams;
import com.ss.union.login.sdk.util.CountdownTimer;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.base.flow.OperationDispatch;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.debug.mock.VirtualPhoneChecker;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself as the global layout listener of the phone field's view tree, so
 * onGlobalLayout runs on each layout pass of that tree.
 */
public class LGSmsCodeFragment extends LGBaseSendCodeFragment implements ActivityBackHelper.OnBackPressListener {

    private LGFormattedEditText phoneInput;
    private TextView resendButton;
    private VerifyCodeEditText verifyCodeInput;

    /**
     * Stays null until onActivityCreated builds it, which is why onResume and onPause check for
     * null.
     */
    private CountdownTimer resendTimer;
    /**
     * Defaults to -1 and currentTime to 0 when the argument is missing; both are handed unchanged
     * to the CountdownTimer constructor.
     */
    private int retryTime;
    private long currentTime;
    /**
     * Joined to the number with a dash for the account API: area "+86" and number "123" become
     * "+86-123". verifyPhoneCode sends the number without it.
     */
    private String area;

    private LinearLayout smsCodeLayout;
    private TextView logoTitleView;
    private TextView noLogoTitleView;
    private ImageView headLogoView;
    private View contentView;
    private boolean visibleFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up by resource name through ResourceHelper instead of compiled ids,
        // so renaming a layout id breaks the lookups here.
        contentView = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_fragment_sms_captcha"), container, false);
        phoneInput = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_send_code_phone"));
        resendButton = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_sms_code_resend_btn"));
        verifyCodeInput = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "sms_code_et"));
        smsCodeLayout = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "ll_sms_code"));
        headLogoView = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_head_logo"));
        logoTitleView = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_fragment_sms_captcha_logo_title"));
        noLogoTitleView = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_fragment_sms_captcha_no_logo_title"));
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.onSmsCodePageOpened();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments bundle, these fields keep their previous values; with a bundle, a
            // missing action type means login.
            mobile = bundle.getString("mobile", "");
            area = bundle.getString("area", "");
            retryTime = bundle.getInt("retry_time", -1);
            currentTime = bundle.getLong("current_time", 0);
            actionType = bundle.getString("action_type", "action_type_login");
        }

        // Replaces the field's initial value of 1 once the arguments are read.
        loginType = getLoginType();

        Map<String, String> extra = new HashMap<>();
        extra.put("launch_show", "show_sms_verification_code_window");
        UserEventReporter.reportShow(extra);
    }

    protected void popBackStack() {
        // Pops only when an entry exists, so the call does nothing when this fragment is the root.
        // It assumes the fragment is still attached to an activity.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onBackClicked() {
        // Hides the keyboard, then leaves the page, then reports the back click.
        KeyboardUtils.hideKeyboard(getContext());
        popBackStack();
        reportBackClick();
    }

    private void reportBackClick() {
        Map<String, String> extra = new HashMap<>();
        extra.put("launch_click", "verification_code_back_button");
        UserEventReporter.reportClick(extra);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        KeyboardUtils.hideKeyboard(getContext());
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment for the landscape keyboard scrolling in onGlobalLayout.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Every area other than "+86" gets the alternative format style, including an empty area
        // when the argument was missing.
        if (!TextUtils.equals("+86", area)) {
            phoneInput.setFormatStyle("333333333333333333");
        }
        if (!StringUtils.isEmpty(mobile)) {
            phoneInput.setText(mobile);
        }

        // Code length 4 sets how many digits must be typed before the finish listener fires.
        verifyCodeInput.applyStyle(new VerifyCodeEditText.VerifyCodeStyle().setUnderlined(true)
                .setCursorVisible(true)
                .setSelectedColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getResourceId("color", "yellow_line")))
                .setTextSize(24)
                .setTextColor(Color.parseColor("#ff333333"))
                .setBackgroundColor(Color.parseColor("#FFE5E5E5"))
                .setFocusColor(Color.parseColor("#FFFFCA00"))
                .setSpacing(13)
                .setCodeLength(4)
                .setErrorColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getResourceId("color", "tips_red"))));
        verifyCodeInput.setOnTextFinishListener(new VerifyCodeEditText.TextFinishListener() {
            @Override
            public void onTextFinish(String content) {
                // 虚拟号码走单独的校验接口
                if (VirtualPhoneChecker.isVirtualPhone(mobile)) {
                    // A virtual number with a code the checker rejects only shows a toast: no
                    // request is sent, and the keyboard stays open for another try.
                    if (VirtualPhoneChecker.isVirtualCode(content)) {
                        verifyPhoneCode(content);
                        KeyboardUtils.hideKeyboardFromView(getActivity(), verifyCodeInput);
                    } else {
                        ToastManager.getInstance().showText(ResourceHelper.getInstance().getString("lg_virtual_sms_code_error"));
                    }
                } else {
                    // Other numbers go through the account API; the keyboard is hidden right after
                    // the request starts.
                    loginWithCode(content);
                    KeyboardUtils.hideKeyboardFromView(getActivity(), verifyCodeInput);
                }
            }
        });
        // Focuses the code box at once, so the user can type without tapping it first.
        verifyCodeInput.requestInputFocus();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> extra = new HashMap<>();
                extra.put("launch_click", "resend_sms_verification_code");
                UserEventReporter.reportClick(extra);
                resendSmsCode();
            }
        });
        // The timer starts from the time and retry value passed in the arguments, so a countdown
        // begun on an earlier page carries on here.
        resendTimer = new CountdownTimer(currentTime, retryTime, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Any positive remainder shows the remaining count, grey and disabled. Zero or
                // less restores the resend text and colour and re-enables the button.
                if (millisUntilFinished > 0) {
                    resendButton.setText(getString(ResourceHelper.getInstance().getResourceId("string", "lg_resend_info_time"), millisUntilFinished));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getResourceId("color", "gray_transparent")));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(DensityUtils.getColor(getActivity(), ResourceHelper.getInstance().getResourceId("color", "lg_sms_captcha_code_resend")));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unverified app data collapses the logo and moves the layout up.
        applyLogoVisibility(AppData.getInstance().isVerified());
    }

    private void applyLogoVisibility(boolean visible) {
        // Returns early if called before the views exist.
        if (headLogoView == null || contentView == null) {
            return;
        }
        // Only the hidden case changes layout. The visible case just shows the logo and leaves the
        // inflated margins as they are.
        headLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // The cast requires the header's parent to be a LinearLayout, and the next block needs
            // a FrameLayout parent for smsCodeLayout; any other parent throws ClassCastException.
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = AppUtil.dp2px(getContext(), 25);
            headerParams.leftMargin = AppUtil.dp2px(getContext(), 21);
            headerView.setLayoutParams(headerParams);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smsCodeLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            smsCodeLayout.setLayoutParams(layoutParams);

            // Keeps the existing left, top and right padding and only sets the bottom to 104dp.
            smsCodeLayout.setPadding(smsCodeLayout.getPaddingLeft(), smsCodeLayout.getPaddingTop(), smsCodeLayout.getPaddingRight(), AppUtil.dp2px(getContext(), 104));
            View codeFrame = contentView.findViewById(ResourceHelper.getInstance().getResourceId("id", "code_frame"));

            ViewGroup.MarginLayoutParams codeFrameParams = (ViewGroup.MarginLayoutParams) codeFrame.getLayoutParams();
            codeFrameParams.topMargin = AppUtil.dp2px(getContext(), 15);
            codeFrame.setLayoutParams(codeFrameParams);

            ViewGroup.MarginLayoutParams codeInputParams = (ViewGroup.MarginLayoutParams) verifyCodeInput.getLayoutParams();
            codeInputParams.topMargin = AppUtil.dp2px(getContext(), 22);
            verifyCodeInput.setLayoutParams(codeInputParams);

            // INVISIBLE keeps the logo title's space in the layout, while the no-logo title is
            // shown in its place.
            logoTitleView.setVisibility(View.INVISIBLE);
            noLogoTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证码登陆
     */
    private void loginWithCode(final String code) {
        // The loading indicator is hidden here only on failure; on success it stays up until
        // handleMessage, or the catch in requestCloudPhoneAuth, takes it down.
        showLoading();
        Logger.d("LGSmsCodeFragment", "invokeLoginMethod: " + area + "-" + mobile);
        //登陆
        accountApi.a(area + "-" + mobile, code, null, new com.bytedance.sdk.account.f.b.a.a_2() {
            @Override
            public void h(com.bytedance.sdk.account.a.a.b baseResponse) {
                // Casts the base response and forwards it to e, so both callbacks lead to the
                // cloud-phone step.
                e((d<com.bytedance.sdk.account.f.a.d>) baseResponse);
            }

            @Override
            public void e(d<com.bytedance.sdk.account.f.a.d> response) {
                // A successful code check alone does not finish login; the cloud-phone request
                // does.
                requestCloudPhoneAuth();
            }

            @Override
            public void a(d<com.bytedance.sdk.account.f.a.d> response, int errorCode) {
                hideLoading();
                // The failure report is skipped only when actionType is null; clearing the code
                // and showing the error still happen.
                if (actionType != null) {
                    Map<String, String> extra = new HashMap<>();
                    extra.put("launch_result", "client_fail");
                    extra.put("launch_status", "mobile_phone");
                    extra.put("launch_error", "" + errorCode);
                    UserEventReporter.reportResult(extra);
                }

                //登录失败时清空验证码框
                if (verifyCodeInput != null) {
                    verifyCodeInput.clearCode();
                }
                //错误信息提示
                showError(errorCode, response.d);
                printLog("sms login, get ticket fail, errorCode:" + errorCode + ",msg:" + response.d);
            }

        });
        // Runs as soon as the request is dispatched, before any result arrives.
        DebugLogger.onSmsCodeSubmitted();
    }

    /**
     * The cloud-phone login finishes the flow. Bind uses the BIND key and every other action uses
     * NORMAL. Results are posted to the handler so that handleMessage runs on its thread instead
     * of inside the HTTP callback. If building the params or posting throws, the error is only
     * printed, no message is sent, and the loading indicator is taken down.
     */
    private void requestCloudPhoneAuth() {
        try {
            String key;
            if ("action_type_bind".equals(actionType)) {
                key = "BIND";
            } else {
                key = "NORMAL";
            }
            // The key chosen above and the cloud-phone login type are the only inputs to the
            // request parameters.
            List<KeyValue> cloudPhoneParams = LoginParams.buildParams(key, LoginType.LOGIN_TYPE_CLOUD_PHONE);
            HttpUtils.getInstance().postFormAsync(LoginUrls.CLOUD_PHONE_LOGIN, cloudPhoneParams, new HttpCallback() {
                @Override
                public void onFailure(HttpError httpError) {
                    Message message = Message.obtain();
                    // Codes 11 and 10 must match the cases in handleMessage; verifyPhoneCode posts
                    // the same codes.
                    message.what = 11;
                    message.obj = httpError;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(String response) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * 重新发送短信验证码
     */
    private void resendSmsCode() {
        // Clears the typed code after the request is started. The countdown restarts only once the
        // send succeeds.
        sendSmsCode(mobile);
        if (verifyCodeInput != null){
            verifyCodeInput.clearCode();
        }
        DebugLogger.onSmsCodeResent();
    }

    /**
     * Does nothing when accountApi is null: no request, no countdown restart, no report.
     */
    void sendSmsCode(String str) {
        if (accountApi != null) {
            // Sends the area-joined number with a null second argument and the value 24; g and h
            // below forward to f and e by casting.
            accountApi.a(area + "-" + str, null, 24, new com.bytedance.sdk.account.f.b.a.b() {
                        @Override
                        public void g(com.bytedance.sdk.account.a.a.b baseResponse) {
                            f((d<com.bytedance.sdk.account.f.a.e>) baseResponse);
                        }

                        @Override
                        public void h(com.bytedance.sdk.account.a.a.b baseResponse) {
                            e((d<com.bytedance.sdk.account.f.a.e>) baseResponse);
                        }

                        @Override
                        public void e(d<com.bytedance.sdk.account.f.a.e> response) {
                            // Restarts the countdown from the current time, using the value
                            // carried in the response as its second argument.
                            resendTimer.restart(System.currentTimeMillis(), response.h.s);
                            EventLogger.logEvent("Light_GAME", "send_message", "success", "sms_code_page", 0, loginType);
                        }

                        @Override
                        public void a(d<com.bytedance.sdk.account.f.a.e> response, int errorCode) {

                            Map<String, String> extra = new HashMap<>();
                            extra.put("launch_result", "client_fail");
                            extra.put("launch_status", "mobile_phone");
                            extra.put("launch_error", "" + errorCode);
                            UserEventReporter.reportResult(extra);


                            // The failure is always reported, but the message is shown only when
                            // the response and its nested field are present.
                            if (response != null && response.h != null) {
                                showError(response.h.a, response.h.b);
                            }
                        }

                        // Reports a failure with error "3", logs that the slider check is shown,
                        // and opens it only if sliderVerifier exists. Otherwise nothing further
                        // happens and the user must press resend again.
                        public void f(d<com.bytedance.sdk.account.f.a.e> response) {
                            Map<String, String> extra = new HashMap<>();
                            extra.put("launch_result", "client_fail");
                            extra.put("launch_status", "mobile_phone");
                            extra.put("launch_error", "3");
                            UserEventReporter.reportResult(extra);
                            EventLogger.logEvent("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, loginType);
                            // Read once into a final local so both inner callbacks log the same
                            // login type.
                            final int logintype = getLoginType();
                            if (sliderVerifier != null) {
                                sliderVerifier.a(getActivity(), 2, new com.bytedance.bdturing.b_2() {
                                            @Override
                                            public void a(int errorCode) {
                                                // A failed slider check is only logged; no resend
                                                // follows.
                                                EventLogger.logEvent("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", errorCode, logintype);
                                                printLog("showSliderVerification() dialogOnError error:" + errorCode);
                                            }

                                            @Override
                                            public void a(int resultCode, String result, String phoneNum) {
                                                printLog("showSliderVerification() dialogOnResult suc:" + resultCode + ",mobile:" + phoneNum);
                                                EventLogger.logEvent("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, logintype);
                                                // A passed check calls onCaptchaVerified, which
                                                // ignores both arguments and sends the code again.
                                                // That send can reach f once more and repeat the
                                                // check.
                                                onCaptchaVerified(null, ((com.bytedance.sdk.account.f.a.e) response.h).k);
                                            }
                                        }
                                );
                            }
                        }
                    }
            );
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (resendTimer != null) {
            // Resumes the countdown paused in onPause, so it follows the fragment's visible
            // lifetime.
            resendTimer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resendTimer != null) {
            resendTimer.pause();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCaptchaVerified(String ticket, int type) {
        // Ticket and type are not used; a passed captcha only repeats the send for the stored
        // number.
        sendSmsCode(mobile);
        DebugLogger.onSmsCodeResentAfterCaptcha();
    }

    @Override
    public void handleMessage(Message msg) {
        // A detached fragment returns here before hideLoading, so the message is dropped without
        // touching the UI.
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        hideLoading();
        switch (msg.what) {
            case 10:
                String response = (String) msg.obj;
                User user = null;
                // An empty body or a JSON error leaves user null, yet success is still reported
                // and the action branch below runs with that null user.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        user = User.fromJson(jsonObject.optJSONObject("data"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Map<String, String> extra = new HashMap<>();
                extra.put("launch_result", "client_success");
                // launch_status is added only when the account type is known, lowercased before
                // lookup.
                if (user != null && user.accountType != null) {
                    extra.put("launch_status", UserEventReporter.getLaunchStatus(user.accountType.toLowerCase()));
                }
                UserEventReporter.reportResult(extra);
                // Switch and login both end in onLoginSuccess with different sources; bind
                // finishes the activity; any other action type reports success and does nothing
                // more.
                if ("action_type_switch".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "switch_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getName());
                    onLoginSuccess(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "login_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getName(), "manual");
                    onLoginSuccess(user, "login");
                } else {
                    if ("action_type_bind".equals(actionType)) {
                        EventLogger.logEvent("Light_GAME", "bind_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getName(), 0, 0L);
                        finishBindResult(activity, user);
                    }
                }
                break;
            case 11:
                // Failure is reported with the HTTP error code before any branch, so every action
                // type produces a client_fail report.
                HttpError error = (HttpError) msg.obj;

                Map<String, String> extra11 = new HashMap<>();
                extra11.put("launch_result", "client_fail");
                extra11.put("launch_status", "mobile_phone");
                extra11.put("launch_error", "" + error.getCode());
                UserEventReporter.reportResult(extra11);

                // A failed bind still returns RESULT_OK, with the error code and message in the
                // intent, and finishes. It returns early, so no error toast is shown.
                if ("action_type_bind".equals(actionType)) {
                    logFailEvent("bind_fail", error.getCode(), LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", error.getCode());
                    intent.putExtra("error_msg", error.getMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }

                if ("action_type_switch".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "switch_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getName(), error.getCode(), 6L);
                } else if ("action_type_login".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "login_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getName(), "manual", error.getCode(), 6L);
                }

                // Switch and login failures stay on this page with an error message, so the user
                // can enter a new code.
                showError(error.getCode(), error.getMessage());
                DebugLogger.log("LightGameLog", "handleMsg() login fail, error:" + error.getCode() + ",msg:" + error.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a success intent with error code 0, the user and result_code "visitor_bind", and
     * stores the user in AppData before any follow-up dialog.
     */
    private void finishBindResult(final Activity activity, final User user) {
        final Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);

        AppData.getInstance().updateUser(user, true);

        Bundle params = new Bundle();
        params.putString("result_code", "visitor_bind");
        params.putInt("error_code", 0);
        params.putString("error_msg", "成功");
        // A true result from the real-name handler means it has taken over the activity with these
        // params, so no result is set here.
        if (!RealNameManager.getInstance().handleLoginRealName(activity, user, params, true)) {
            if (UserStatusChecker.needsNickname(user)) {
                // When a nickname is needed, the result is set and the activity finished only
                // after the nickname dialog completes.
                OperationDispatch.Builder.showUpdateNickNameView(activity, "visitor_bind", new ActionCallback() {
                    @Override
                    public void onComplete() {
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                onNicknameDialogShown();
            } else {
                // No real-name step and no nickname needed: the bind result is returned at once.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected ViewGroup getContentLayout() {
        // Returns null before onCreateView has run.
        return smsCodeLayout;
    }

    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }

        // Only landscape scrolls; in portrait the content is left in place.
        if (isPortrait()) {
            return;
        }

        // 横屏时键盘弹出后将内容上移
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (KeyboardUtils.isKeyboardShowing(getActivity())) {
            // Scrolls by 100dp only while the current offset is below half of that, so repeated
            // layout passes don't stack. The first pass goes from 0 to 100dp, and later passes see
            // 100dp, which is at least 50dp, and skip.
            if (contentView.getScrollY() < AppUtil.dp2px(getActivity(), 100) / 2) {
                contentView.scrollBy(0, AppUtil.dp2px(getActivity(), 100));
            }
        } else {
            // A hidden keyboard resets the scroll to the top.
            contentView.scrollTo(0, 0);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true after logging. Unlike onBackClicked, it neither pops the back stack
        // nor reports a click.
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        return true;
    }

    /**
     * Overwritten in onCreate with getLoginType(); 1 holds only before that.
     */
    int loginType = 1;

    /**
     * Builds a form for the phone-code URL with the app id and device id, plus open_id, token and
     * type "BIND" when binding. The number is sent without the area prefix.
     */
    private void verifyPhoneCode(final String code) {
        showLoading();
        List<KeyValue> httpParams = new ArrayList<>();
        httpParams.add(new KeyValue("app_id", GameSdkCore.getInstance().getLocalAppId()));
        httpParams.add(new KeyValue("device_id", com.bytedance.applog.a_2.h()));
        if ("action_type_bind".equals(actionType)) {
            String openId = AppData.getInstance().getLastOpenId();
            String token = AppData.getInstance().getToken();
            String type = "BIND";
            httpParams.add(new KeyValue("open_id", openId));
            httpParams.add(new KeyValue("token", token));
            httpParams.add(new KeyValue("type", type));
        }
        httpParams.add(new KeyValue("telephone", mobile));
        httpParams.add(new KeyValue("code", code));
        try {
            HttpUtils.getInstance().postFormAsync(LoginUrls.PHONE_CODE_LOGIN, httpParams, new HttpCallback() {
                @Override
                public void onFailure(HttpError httpError) {
                    // Uses the same codes as requestCloudPhoneAuth, so handleMessage treats both
                    // login paths alike.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = httpError;
                    handler.sendMessage(message);

                }

                @Override
                public void onSuccess(String response) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            // Hides the loading indicator only when posting throws; otherwise handleMessage hides
            // it.
            e.printStackTrace();
            hideLoading();
        }
        // Logged when the request is dispatched, before the result arrives, as in loginWithCode.
        DebugLogger.onSmsCodeSubmitted();
    }

}
