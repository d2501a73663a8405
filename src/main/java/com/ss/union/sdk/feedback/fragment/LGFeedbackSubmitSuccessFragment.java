/*
 * Confirms a submitted feedback. newInstance stores whether the header's records entry should show
 * its red dot, and initView reads it back from the arguments. The records entry opens the record
 * list, while the back arrow, the header's close and the page's own close button share one
 * listener that dismisses the whole dialog.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

/**
 * Shown once a feedback is submitted: the records entry keeps its unread dot, close ends the
 * dialog.
 */
public class LGFeedbackSubmitSuccessFragment extends BaseFragment {

    public static LGFeedbackSubmitSuccessFragment newInstance(boolean recordRedDot) {
        LGFeedbackSubmitSuccessFragment fragment = new LGFeedbackSubmitSuccessFragment();
        Bundle args = new Bundle();
        // The flag travels in the arguments under "record_red_dot", the same key initView reads.
        args.putBoolean("record_red_dot", recordRedDot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_feedback_submit_success");
    }

    @Override
    protected void initView() {
        FeedbackHeaderView header = findViewByName("lg_feedback_header");
        header.showRecord(true);
        header.showRecordRedDot(getArguments().getBoolean("record_red_dot"));
        // One listener is shared so all three close controls behave alike: each dismisses the
        // parent dialog, not just this page.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        };
        header.listenBack(close);
        header.listenClose(close);
        header.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(LGFeedbackRecordFragment.newInstance());
            }
        });
        findViewByName("lg_feedback_submit_success_close").setOnClickListener(close);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadContent() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
