/*
 * Steps through a list of announcements, taken from the "announces" argument, one at a time in the
 * same views. next moves the shared index forward, fills the title, the content and the action
 * button, and stores the current time under the announcement's id. Once past the last item it
 * finishes the activity. Both buttons call next, and the action button first calls open on the
 * current item.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.download.DownloadHandler;
import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.common.record.AnnounceRecordStore;

import java.util.ArrayList;

/**
 * Shows the announcements one after another and records when each was shown. An update
 * announcement downloads its file; any other with a link opens it in the SDK browser.
 */
public class AnnounceFragment extends AbsMobileFragment {
    private ArrayList<AnnounceInfo> announces;
    /**
     * Index of the announcement on screen; it is -1 before the first one is shown.
     */
    private int index;
    private TextView titleView;
    private TextView contentView;
    private TextView actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_announce"), container, false);
        titleView = view.findViewById(id("lg_announce_title"));
        contentView = view.findViewById(id("lg_announce_content"));
        actionButton = view.findViewById(id("lg_announce_action"));
        view.findViewById(id("lg_announce_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open must run before next, because next moves index on to the following item.
                open(announces.get(index));
                next();
            }
        });
        // A missing list is treated as an empty one, which finishes the activity at once.
        announces = getArguments().getParcelableArrayList("announces");
        if (announces == null) {
            announces = new ArrayList<>();
        }
        // Starting at -1 makes the first next() show item 0; with an empty list, next finds 0 >= 0
        // and closes the activity.
        index = -1;
        next();
        return view;
    }

    private void next() {
        index++;
        if (index >= announces.size()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        AnnounceInfo info = announces.get(index);
        titleView.setText(info.title);
        contentView.setText(info.content);
        boolean update = info.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code;
        actionButton.setText(ResourceHelper.getInstance().getString(update ? "lg_announce_update" : "lg_announce_open"));
        // A null or empty link hides the action button, so open is reached only for items that
        // have a url.
        actionButton.setVisibility(info.url == null || info.url.isEmpty() ? View.GONE : View.VISIBLE);
        // The time is saved every time an item is shown, keyed by its id as a string; for example,
        // id 42 is saved under "42".
        AnnounceRecordStore.getInstance(getActivity()).saveShowTime(String.valueOf(info.id), System.currentTimeMillis());
    }

    private void open(AnnounceInfo info) {
        if (info.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
            // An update item downloads its url into the public Downloads directory path; the
            // remaining nulls are passed as they are.
            DownloadHandler.startDownload(getActivity(), info.url, "/" + Environment.DIRECTORY_DOWNLOADS,
                    null, null, null, null);
        } else {
            AppUtil.openUrl(info.url, info.title, getActivity(), false);
        }
    }

    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }
}
