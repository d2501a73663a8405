/*
 * Lets the player type a message and send it as a reply on one feedback. The feedback is named by
 * the "feedback_id" string in the fragment arguments, so newInstance must be given a Bundle
 * holding it. On a successful send the page closes and then runs the callback set by setCallback,
 * which lets the opener refresh. On failure the error is shown and the page stays open with the
 * text kept.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;

import org.json.JSONObject;

/**
 * A sheet to leave a message on a feedback; the callback runs once it is sent.
 */
public class LGFeedbackLeaveMessageFragment extends BaseFragment {
    private Runnable callback;
    private EditText input;

    public static LGFeedbackLeaveMessageFragment newInstance(Bundle args) {
        LGFeedbackLeaveMessageFragment fragment = new LGFeedbackLeaveMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_feedback_leave_message");
    }

    @Override
    protected void initView() {
        input = findViewByName("lg_feedback_leave_message_input");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewByName("lg_feedback_leave_message_send").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so a message made only of spaces counts
                // as empty and nothing is sent.
                String message = input.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                new FeedbackApi().leaveMessage(getArguments().getString("feedback_id"), message, new DataCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The page is closed first, then the optional callback runs.
                        closeFragment();
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // showMessage reports the error code and message; the typed text stays in
                        // the box for another try.
                        showMessage(getActivity(), errCode, msg);
                    }
                });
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
