/*
 * Shows one feedback as plain text: its description followed by each entry of its reply thread.
 * The feedback is chosen by the "feedback_id" argument, which loadContent sends to the backend.
 * The leave-message button passes the same arguments on to the message sheet together with a
 * callback that calls loadContent again, so the thread can be refetched after a message is left.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.flow.OperationDispatch;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feedback with the replies and the player's messages; the player can leave another message.
 */
public class LGUserFeedbackDetailFragment extends BaseFragment {
    private TextView content;

    public static LGUserFeedbackDetailFragment newInstance(Bundle args) {
        LGUserFeedbackDetailFragment fragment = new LGUserFeedbackDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_feedback_detail");
    }

    @Override
    protected void initView() {
        FeedbackHeaderView header = findViewByName("lg_feedback_header");
        header.showRecord(false);
        // Back closes only this page; the close button below dismisses the whole dialog.
        header.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        header.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        });
        content = findViewByName("lg_feedback_detail_content");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewByName("lg_feedback_detail_leave_message").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getArguments() is passed on whole, so the message sheet receives the same
                // "feedback_id" it needs.
                OperationDispatch.Builder.showFeedbackLeaveMessage(getActivity(), getArguments(), new Runnable() {
                    @Override
                    public void run() {
                        loadContent();
                    }
                });
            }
        });
    }

    @Override
    protected void loadContent() {
        new FeedbackApi().fetchDetail(getArguments().getString("feedback_id"), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The description starts the text; optString gives an empty string if the field is
                // missing.
                StringBuilder text = new StringBuilder(data.optString("description"));
                JSONArray thread = data.optJSONArray("thread");
                // The null check on thread sits in the loop condition, so a response without
                // "thread" shows only the description.
                for (int i = 0; thread != null && i < thread.length(); i++) {
                    JSONObject item = thread.optJSONObject(i);
                    // Each entry adds a line "from: text"; e.g. description "lag" with entries
                    // {from "me", text "hi"} and {from "staff", text "ok"} gives "lag\nme:
                    // hi\nstaff: ok".
                    text.append("\n").append(item.optString("from")).append(": ").append(item.optString("text"));
                }
                // The whole text is replaced on each load, so a reload after a new message does
                // not repeat earlier lines.
                content.setText(text);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                showMessage(getActivity(), errCode, msg);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
