/*
 * Lets the player pick one or more pictures through the system's content picker and hands them on
 * as local files. The album button starts an image pick that allows several choices.
 * onActivityResult collects the returned content URIs, copies each into a folder under the app's
 * cache directory, closes the sheet and gives the callback the paths of the copies that succeeded.
 * Cancel closes the sheet without calling the callback.
 */
package com.ss.union.sdk.feedback.picture.select;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A sheet that lets the player pick pictures from the device's gallery; the picked ones are
 * copied to the app's cache and their paths go to the callback.
 */
public class PicturePickerFragment extends BaseFragment {
    /**
     * The request code onActivityResult matches, so results of other requests are ignored.
     */
    private static final int REQUEST_PICK = 2001;
    private PicturePickerCallback callback;

    public static PicturePickerFragment newInstance(Bundle args) {
        PicturePickerFragment fragment = new PicturePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(PicturePickerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_picture_picker");
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewByName("lg_picture_picker_album").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several items, which come back in
                // ClipData, while a single pick may come back only through getData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });
        findViewByName("lg_picture_picker_cancel").setOnClickListener(new View.OnClickListener() {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // With several picks every ClipData item's URI is taken; getData is used only when
            // there is no ClipData.
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        File dir = new File(getActivity().getCacheDir(), "lg_feedback_picked");
        // mkdirs creates the folder when it is absent and does nothing when it already exists.
        dir.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            // The name joins the current time in milliseconds and the index, e.g. t_0 and t_1 for
            // time t, so copies from one result do not collide.
            File copy = new File(dir, System.currentTimeMillis() + "_" + i);
            // try-with-resources closes both streams even when copying fails; a URI that cannot be
            // opened or read throws, is skipped, and its path is not added, so paths holds only
            // finished copies in pick order.
            try (InputStream in = getActivity().getContentResolver().openInputStream(uris.get(i));
                 FileOutputStream out = new FileOutputStream(copy)) {
                // Copies in 8 KB chunks; read returns -1 at end of stream, and only the n bytes
                // read each time are written.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                paths.add(copy.getAbsolutePath());
            } catch (Exception ignored) {
            }
        }
        // The sheet closes before the callback runs; the callback is skipped when nothing was
        // copied, e.g. when every pick failed.
        closeFragment();
        if (callback != null && !paths.isEmpty()) {
            callback.onPicked(paths);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
