/*
 * Lists the player's past feedbacks and opens the detail page for the one tapped. loadContent
 * fetches the records, keeps the raw JSON objects in records and rebuilds the adapter's text rows
 * in the same order, so a row's position is also its index into records. Each row shows an unread
 * marker before the question type and description when the record has unread replies. The list is
 * fetched again whenever the page becomes visible after being hidden.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's feedbacks; one with unread replies is marked, and a tap opens its detail.
 */
public class LGFeedbackRecordFragment extends BaseFragment {
    /**
     * Parallel to the adapter's rows: the row at position i was built from records.get(i), which
     * the click handler relies on.
     */
    private final List<JSONObject> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static LGFeedbackRecordFragment newInstance() {
        return new LGFeedbackRecordFragment();
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_feedback_record");
    }

    @Override
    protected void initView() {
        FeedbackHeaderView header = findViewByName("lg_feedback_header");
        header.showRecord(false);
        // The back arrow closes only this page, while the close button dismisses the whole dialog.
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
        listView = findViewByName("lg_feedback_record_list");
        // The adapter starts empty and is filled only when the fetch succeeds; simple_list_item_1
        // shows each row as one line of text.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The record's "id" is passed on as "feedback_id", the argument the detail page
                // reads; optString gives an empty string if the record has no id.
                args.putString("feedback_id", records.get(position).optString("id"));
                openFragment(LGUserFeedbackDetailFragment.newInstance(args));
            }
        });
    }

    @Override
    protected void loadContent() {
        new FeedbackApi().fetchRecords(new DataCallback<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> data) {
                // Both lists are cleared before refilling so a repeated fetch replaces the rows
                // instead of appending to them.
                records.clear();
                records.addAll(data);
                adapter.clear();
                for (JSONObject record : data) {
                    // optInt yields 0 when the field is missing; e.g. a count of 2 prefixes the
                    // row with the unread string, while a count of 0 or no field adds nothing.
                    String unread = record.optInt("unread_reply_count") > 0
                            ? ResourceHelper.getInstance().getString("lg_user_feedback_record_unread") : "";
                    // ArrayAdapter.add notifies the list by default, so each row appears as it is
                    // added.
                    adapter.add(unread + record.optString("question_type") + "  " + record.optString("description"));
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                showMessage(getActivity(), errCode, msg);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload; being hidden does nothing.
        if (!hidden) {
            loadContent();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
