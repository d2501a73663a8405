/*
 * Shows the common dialog page inside the SDK dialog. initView finds the views by resource name,
 * initData fills them from the arguments, and initListeners wires the buttons to the callback
 * given to setCallback, so both later steps need initView to have run. The strong button closes
 * the parent dialog before it calls back. What the weak button does depends on its flags in the
 * arguments, and it is hidden when it has no text.
 */
package com.ss.union.sdk.common.dialog.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;

/**
 * The common dialog: a title, a description, a strong button and an optional weak one.
 */
public class SDKCommonFragment extends BaseFragment {
    /**
     * May stay null; both click handlers check it before calling back.
     */
    private CommonDialogCallback callback;
    private TextView titleView;
    private TextView descriptionView;
    private TextView enhanceButton;
    private TextView weaknessButton;

    /**
     * args must not be null, because initData and the weak button's click read it without a check.
     */
    public static SDKCommonFragment newInstance(Bundle args) {
        SDKCommonFragment fragment = new SDKCommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(CommonDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_common_dialog");
    }

    @Override
    protected void initView() {
        titleView = findViewByName("lg_common_dialog_title");
        descriptionView = findViewByName("lg_common_dialog_description");
        enhanceButton = findViewByName("lg_common_dialog_enhance_btn");
        weaknessButton = findViewByName("lg_common_dialog_weakness_btn");
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // A missing key gives null, which shows as empty text.
        titleView.setText(args.getString("key_title"));
        descriptionView.setText(args.getString("key_description"));
        enhanceButton.setText(args.getString("key_enhance_btn_text"));
        String weakText = args.getString("key_weakness_btn_text");
        // An empty or missing weak text hides that button and leaves only the strong one.
        if (TextUtils.isEmpty(weakText)) {
            weaknessButton.setVisibility(View.GONE);
        } else {
            weaknessButton.setText(weakText);
        }
    }

    @Override
    protected void initListeners() {
        enhanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent dialog is asked to close before the callback runs.
                dismissParentDialog();
                if (callback != null) {
                    callback.onEnhanceClick();
                }
            }
        });
        weaknessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = getArguments();
                // The back state wins when both flags are set; with neither set, the button only
                // calls back and the page stays open.
                if (args.getBoolean("key_weakness_btn_back_state")) {
                    closeFragment();
                } else if (args.getBoolean("key_weakness_btn_close_state")) {
                    dismissParentDialog();
                }
                if (callback != null) {
                    callback.onWeaknessClick();
                }
            }
        });
    }

    @Override
    protected void loadContent() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
