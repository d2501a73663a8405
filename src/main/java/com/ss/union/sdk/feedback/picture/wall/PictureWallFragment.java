/*
 * Displays the feedback's pictures one at a time from the paths and start position in the
 * arguments. Tapping the picture steps to the next one, wrapping from the last back to the first.
 * The delete button, shown only when "show_delete" is set, reports the current position to the
 * callback and closes the page; the close button just closes it. The fragment never changes its
 * own list, so dropping the deleted path is up to the callback's receiver.
 */
package com.ss.union.sdk.feedback.picture.wall;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;

import java.util.ArrayList;

/**
 * Shows the feedback's pictures one at a time, and deletes the one shown.
 */
public class PictureWallFragment extends BaseFragment {
    private PictureWallCallback callback;
    private ArrayList<String> paths;
    private int position;
    private ImageView picture;
    private TextView indexView;

    public static PictureWallFragment newInstance(Bundle args) {
        PictureWallFragment fragment = new PictureWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(PictureWallCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_picture_wall");
    }

    @Override
    protected void initView() {
        picture = findViewByName("lg_picture_wall_image");
        indexView = findViewByName("lg_picture_wall_index");
        findViewByName("lg_picture_wall_delete").setVisibility(getArguments().getBoolean("show_delete") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // A missing "picture_paths" list becomes an empty one, so show and the tap handler work on
        // it and draw nothing.
        paths = getArguments().getStringArrayList("picture_paths");
        if (paths == null) {
            paths = new ArrayList<>();
        }
        // getInt gives 0 when "init_position" is absent, which selects the first picture.
        position = getArguments().getInt("init_position");
        // show uses picture and indexView, so initView must have run before initData.
        show();
    }

    private void show() {
        // An out-of-range position, including any position on an empty list, leaves the view
        // unchanged.
        if (position < 0 || position >= paths.size()) {
            return;
        }
        // decodeFile reads the whole file at full size and returns null for an unreadable file,
        // which clears the image.
        picture.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        // The counter is one-based, e.g. position 0 of 3 pictures shows "1/3".
        indexView.setText((position + 1) + "/" + paths.size());
    }

    @Override
    protected void initListeners() {
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!paths.isEmpty()) {
                    // e.g. with 3 pictures, position 2 becomes (2 + 1) % 3 = 0, back to the first;
                    // the isEmpty check keeps the modulo from dividing by zero.
                    position = (position + 1) % paths.size();
                    show();
                }
            }
        });
        findViewByName("lg_picture_wall_delete").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position sent is the one currently shown, which may differ from
                    // init_position after taps.
                    callback.onDelete(position);
                }
                closeFragment();
            }
        });
        findViewByName("lg_picture_wall_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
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
