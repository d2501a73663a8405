/*
 * Page where the user sets a nickname: an input field, a button that fetches a random name, and a
 * confirm button that submits the name. initView binds the widgets, initData sets the description,
 * fills in a guest's current name and reports which page opened this one, and initListeners wires
 * the buttons and a watcher that trims over-long input. Confirm runs local validation before
 * calling NickNameRequest, and a success closes the page, which in turn calls the optional
 * ActionCallback. Both network actions show loading first and hide it in every callback path.
 */
package com.ss.union.login.sdk.module.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.TextLengthUtils;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.login.sdk.module.user.api.NickNameRequest;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.module.user.model.NickNameInfo;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.debug.DebugLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateNickNameFragment extends BaseFragment {

    /**
     * Argument key whose value initData reads into pageFrom and reportPageShow maps to an event
     * value.
     */
    public static String KEY_FROM="key_from";
    private ImageView randomButton;
    private TextView confirmButton;
    private EditText nickNameInput;
    private TextView descriptionView;
    private String pageFrom;
    /**
     * Optional. It is notified only from closeFragment, which here runs after a successful update.
     */
    private ActionCallback callback;

    public static UpdateNickNameFragment newInstance(Bundle bundle) {
        UpdateNickNameFragment fragment=new UpdateNickNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_update_nick_name");
    }

    @Override
    protected void initView() {
        descriptionView=(TextView) findViewByName("lg_nick_name_update_description_tv");
        nickNameInput = (EditText) findViewByName("lg_input_nick_et");
        randomButton = (ImageView) findViewByName("lg_nick_name_random_btn");
        confirmButton = (TextView) findViewByName("lg_nick_name_confirm");
    }

    @Override
    protected void initData() {
        if(getArguments()!=null){
            // Without the key, pageFrom becomes empty and the page-show event is skipped.
            pageFrom=getArguments().getString(KEY_FROM,"");
        }
        // Guests see a different description and start with their stored nickname in the field.
        // Other users start with an empty field.
        boolean isVisitorUser= AppData.getInstance().isGuest();
        descriptionView.setText(
                ResourceHelper.getInstance().getString(isVisitorUser?"lg_nick_name_update_visitor_description":"lg_nick_name_update_description"));
        if(isVisitorUser){
            setNickName(AppData.getInstance().getUser().nickname);
        }
        // Sets the button state for the starting text, so an empty field starts with the button
        // disabled.
        updateConfirmState(nickNameInput.getText().toString());
        reportPageShow();
    }

    @Override
    protected void initListeners() {
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRandomClick();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClick();
            }
        });
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String nickName=editable.toString();
                // Input longer than 14 by TextLengthUtils' count is cut at the index it returns.
                // setText runs this watcher again with the shorter text, and the cursor is then
                // moved to the end of what was kept.
                if(TextLengthUtils.getCharLength(nickName)>14){
                    int index=TextLengthUtils.getCutIndex(nickName,14);
                    CharSequence charSequence=nickName.subSequence(0,index);
                    nickNameInput.setText(charSequence);
                    Selection.setSelection(nickNameInput.getText(), index);
                }
                // This still receives the untrimmed text, which is non-empty whenever trimming
                // happened, so the button state is the same either way.
                updateConfirmState(nickName);
            }
        });
    }

    private void updateConfirmState(String nickName){
        // Only emptiness is checked here. Character and length rules are applied when confirm is
        // clicked.
        confirmButton.setEnabled(nickName.length()>0);
        updateConfirmColor();
    }

    @Override
    protected void loadContent() {
    }

    private void updateConfirmColor(){
        // The text color follows the enabled state, black when enabled and white when disabled, so
        // it must be refreshed after every setEnabled.
        if (confirmButton.isEnabled()) {
            confirmButton.setTextColor(Color.parseColor("#000000"));
        } else {
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private String getInputNickName() {
        return nickNameInput.getText().toString();
    }

    private void onRandomClick() {
        // The package name sent with the request comes from the activity, so without one nothing
        // is requested.
        if (getActivity() == null) {
            DebugLogger.warn("UpdateNickNameFragment", "randomNickName activity is null...");
            return;
        }
        showLoading();
        Map<String,String> map=new HashMap<>();
        map.put("nickname_click","random_click");
        EventLogger.logLightEvent("ohayoo_sdk_nickname",map);
        // A suggestion is placed in the input, which fires the text watcher and so trims the name
        // and updates the button. A failure shows the server's message as a toast.
        new NickNameRequest().requestRandomNickName(getActivity().getPackageName(), new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                applyNickName(data);
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                DebugLogger.warn("UpdateNickNameFragment", "code : " + code + "--message = " + message);
                ToastManager.getInstance().showText(message);
            }

            public void applyNickName(String nickName){
                DebugLogger.debug("UpdateNickNameFragment", "onSuccess is MainThread = " + (Looper.myLooper() == Looper.getMainLooper()));
                hideLoading();
                setNickName(nickName);
            }
        });
    }

    private void onConfirmClick() {
        String nickName = getInputNickName();
        // validateNickName returns true when the name is rejected, having already shown the
        // reason.
        if (validateNickName(nickName)) {
            return;
        }
        showLoading();
        Map<String,String> map=new HashMap<>();
        map.put("nickname_click","confirm_click");
        EventLogger.logLightEvent("ohayoo_sdk_nickname",map);

        new NickNameRequest().updateNickName(getActivity().getPackageName(), nickName, new DataCallback<NickNameInfo>() {
            @Override
            public void onSuccess(NickNameInfo data) {
                // The returned NickNameInfo is not shown. The page reports success and closes, and
                // the stored user already carries the submitted name.
                onNickNameUpdated(data);
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                DebugLogger.warn("UpdateNickNameFragment", "code : " + code + "--message = " + message);
                ToastManager.getInstance().showText(message);
            }

            public void onNickNameUpdated(NickNameInfo nickNameInfo){
                hideLoading();
                ToastManager.getInstance().showText(ResourceHelper.getInstance().getString("lg_update_success"));
                // Closing also notifies the ActionCallback, so callers learn of completion only
                // after a successful update.
                closeFragment();
            }

        });
    }

    /**
     * Checks run in this order: empty, allowed characters, then length, and only the first failure
     * is shown. For example "ab_c" is rejected by the character rule because the underscore is
     * outside the pattern.
     */
    private boolean validateNickName(String nickName){
        if (TextUtils.isEmpty(nickName)) {
            ToastManager.getInstance().showText(ResourceHelper.getInstance().getString("lg_nick_warning"));
            return true;
        }
        // The pattern allows ASCII letters, digits and the one escaped range only, with no spaces
        // or symbols. The empty string would match, but it was caught above.
        if(!Pattern.matches("[a-zA-Z0-9\u4e00-\u9fa5]*",nickName)){
            ToastManager.getInstance().showText(ResourceHelper.getInstance().getString("lg_nick_name_combination_rule"));
            return true;
        }
        // This length check also covers text that reached the field without passing through the
        // watcher's trimming.
        if (TextLengthUtils.getCharLength(nickName) > 14) {
            ToastManager.getInstance().showText(ResourceHelper.getInstance().getString("lg_nick_name_char_length_limit"));
            return true;
        }
        return false;
    }

    /**
     * Skips the update when the activity is gone or finishing or the field is not yet bound, as
     * can happen when a random name arrives late. Any exception is ignored.
     */
    private void setNickName(String nickName)
    {
        try
        {
            if(getActivity()!=null
                    && !getActivity().isFinishing()
                    && nickNameInput!=null){
                nickNameInput.setText(nickName);
                Selection.setSelection(nickNameInput.getText(), nickNameInput.getText().length());
            }
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void closeFragment()
    {
        // The base close runs first, and the callback is notified afterward.
        super.closeFragment();
        if(callback!=null){
            callback.onComplete();
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // Returns true for every back press.
        return true;
    }

    @Override
    public void handleMessage(Message message) {

    }

    private void reportPageShow(){
        if(TextUtils.isEmpty(pageFrom)){
            DebugLogger.warn("NickName","pageFrom is null");
            return;
        }
        Map<String,String> map=new HashMap<>();
        String value="";
        // Each known source maps to its event value, and any other non-empty source is reported
        // the same way as "visitor_bind". For example "switch_to_phone" becomes "nickname_switch".
        switch (pageFrom){
            case "nick_name_login":
                value="nickname_login";
                break;
            case "switch_to_phone":
                value="nickname_switch";
                break;
            case "visitor_bind":
                value="nickname_bind";
                break;
            default:
                value="nickname_bind";
                break;
        }
        map.put("nickname_show",value);
        EventLogger.logLightEvent("ohayoo_sdk_nickname",map);
    }
}
