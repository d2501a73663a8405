/*
 * Keeps the chosen picture paths in the shared PictureSelection and redraws the row from it: one
 * thumbnail per path, then an add button. After every pick or delete, compress() starts a worker
 * thread that re-encodes every selected picture. The worker collects files and failures in local
 * lists and posts them to the main thread. That post replaces compressed and errors, clears
 * compressing, answers every registered listener, then answers and drops each waiting one.
 * asyncWaitCompressResult either queues the caller during a run or answers at once from the last
 * results.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.sdk.base.flow.OperationDispatch;
import com.ss.union.sdk.feedback.picture.select.PicturePickerCallback;
import com.ss.union.sdk.feedback.picture.select.PictureSelection;
import com.ss.union.sdk.feedback.picture.wall.PictureWallCallback;
import com.ss.union.sdk.feedback.picture.wall.PictureWallParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback's pictures: a button that opens the picker, a thumbnail per picture that opens the
 * picture wall, and the pictures compressed to JPEG files in the background once picked.
 */
public class AddPhotoCard extends LinearLayout {
    /**
     * Gets either the files or the errors, never both: deliver picks onCompressError as soon as
     * one picture failed, so a single bad picture hides all the files that did compress.
     */
    public interface CompressListener {
        void onCompressed(List<File> files);

        void onCompressError(List<Throwable> errors);
    }

    /**
     * Bound to the main looper so the worker's results are stored and delivered on the UI thread,
     * where every other field is read.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Permanent listeners, answered after every compression run; nothing here removes them.
     */
    private final List<CompressListener> listeners = new ArrayList<>();
    /**
     * One-shot listeners queued while a run is going; emptied once the run's results are
     * delivered.
     */
    private final List<CompressListener> waiting = new ArrayList<>();
    /**
     * Replaced as a whole by the main-thread post rather than filled in place, so each deliver
     * copies the lists of a single run.
     */
    private List<File> compressed = new ArrayList<>();
    private List<Throwable> errors = new ArrayList<>();
    /**
     * True from the start of compress() until its results are posted; decides whether
     * asyncWaitCompressResult queues or answers now.
     */
    private boolean compressing;

    public AddPhotoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Builds from whatever PictureSelection already holds, so a new card shows pictures chosen
        // before it existed.
        render();
    }

    public void addCompressListener(CompressListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads the selection rather than the compressed files, so it turns true as soon as a pick
     * lands, before compression finishes.
     */
    public boolean containsPicture() {
        return !PictureSelection.get().isEmpty();
    }

    /** Calls the listener once the pictures picked so far are compressed (at once if they are). */
    public void asyncWaitCompressResult(CompressListener listener) {
        // If no run has happened yet, both lists are empty and the listener gets onCompressed with
        // an empty list.
        if (compressing) {
            waiting.add(listener);
        } else {
            deliver(listener);
        }
    }

    public void reset() {
        // Leaves compressing and waiting as they are; a run already in progress still posts
        // afterwards and replaces the lists cleared here.
        PictureSelection.reset();
        compressed = new ArrayList<>();
        errors = new ArrayList<>();
        render();
    }

    /**
     * Copies so a listener cannot change the card's own lists.
     */
    private void deliver(CompressListener listener) {
        if (errors.isEmpty()) {
            listener.onCompressed(new ArrayList<>(compressed));
        } else {
            listener.onCompressError(new ArrayList<>(errors));
        }
    }

    private void render() {
        // Every child is rebuilt on each call, so thumbnail indexes always match the current
        // selection order.
        removeAllViews();
        final List<String> paths = PictureSelection.get();
        for (int i = 0; i < paths.size(); i++) {
            // A per-iteration final copy for the click listener, which cannot capture the changing
            // loop variable.
            final int position = i;
            ImageView thumb = new ImageView(getContext());
            thumb.setImageBitmap(BitmapFactory.decodeFile(paths.get(i)));
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWall(position);
                }
            });
            // LayoutParams sizes are pixels, so each tile is 160 by 160 pixels whatever the screen
            // density.
            addView(thumb, new LayoutParams(160, 160));
        }
        // With PictureSelection.MAX pictures already chosen, no add button is drawn.
        if (paths.size() < PictureSelection.MAX) {
            TextView add = new TextView(getContext());
            add.setText(ResourceHelper.getInstance().getString("lg_user_feedback_add_photo"));
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });
            addView(add, new LayoutParams(160, 160));
        }
    }

    private void openPicker() {
        // The picker and the wall need an Activity; when the context does not lead to one, the
        // click does nothing.
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        OperationDispatch.Builder.showPicturePicker(activity, new PicturePickerCallback() {
            @Override
            public void onPicked(List<String> paths) {
                // The new paths are appended, then the row is redrawn and every selected picture,
                // old and new, is compressed again.
                PictureSelection.add(paths);
                render();
                compress();
            }
        });
    }

    private void openWall(int position) {
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        PictureWallParams params = new PictureWallParams();
        // The wall gets its own copy of the paths, so deleting from the selection does not change
        // the list it is showing.
        params.showDelete = true;
        params.initPosition = position;
        params.picturePaths = new ArrayList<>(PictureSelection.get());
        OperationDispatch.Builder.showPictureWall(activity, params, new PictureWallCallback() {
            @Override
            public void onDelete(int index) {
                // The index is a position in the wall's list; after removal the recompress
                // renumbers the output files to the new order.
                PictureSelection.remove(index);
                render();
                compress();
            }
        });
    }

    private void compress() {
        // Set on the UI thread before the worker starts, so a wait call right after a pick is
        // queued instead of getting the previous results.
        compressing = true;
        final List<String> paths = PictureSelection.get();
        final File dir = new File(getContext().getCacheDir(), "lg_feedback_pictures");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Local until the post, so the UI thread never sees a run's lists half filled.
                final List<File> files = new ArrayList<>();
                final List<Throwable> failures = new ArrayList<>();
                dir.mkdirs();
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        // decodeFile gives null for a file it cannot read as an image; throwing
                        // sends that case into failures like any other error.
                        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
                        if (bitmap == null) {
                            throw new IllegalArgumentException("not a picture: " + paths.get(i));
                        }
                        // Named by index, e.g. the third picture becomes picture_2.jpg, so each
                        // run overwrites the previous run's file at the same index.
                        File out = new File(dir, "picture_" + i + ".jpg");
                        try (FileOutputStream stream = new FileOutputStream(out)) {
                            // JPEG at quality 80; try-with-resources closes the stream even when
                            // writing throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        }
                        files.add(out);
                    } catch (Throwable t) {
                        failures.add(t);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        compressed = files;
                        errors = failures;
                        compressing = false;
                        // Permanent listeners are answered first, then the queued ones.
                        for (CompressListener listener : listeners) {
                            deliver(listener);
                        }
                        for (CompressListener listener : waiting) {
                            deliver(listener);
                        }
                        // Each queued listener gets exactly one answer.
                        waiting.clear();
                    }
                });
            }
        }).start();
    }
}
