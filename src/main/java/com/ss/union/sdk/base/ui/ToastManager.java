/*
 * Shows one custom toast at a time from any thread: calls off the main thread are posted through
 * TaskScheduler, and each new toast cancels the previous one first. Without a custom view, a
 * shared layout is inflated and the text is set into it; a custom view is used unchanged. Empty
 * text shows nothing, even when a view is given.
 */
package com.ss.union.sdk.base.ui;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.AppContext;

public class ToastManager {

    /**
     * Declared volatile for the double-checked lazy initialization in getInstance.
     */
    private static volatile ToastManager instance;
    /**
     * The last toast shown; it is cancelled before the next one is displayed.
     */
    private Toast toast;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void showText(String text) {
        showToast(new ToastBuilder().setText(text));
    }

    public void showTextFromResource(String resId) {
        showText(ResourceHelper.getInstance().getString(resId));
    }

    public void showToast(final ToastBuilder builder) {
        // Runs directly when called on the main looper's thread; any other thread posts the work
        // through TaskScheduler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            displayToast(builder);
        } else {
            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    displayToast(builder);
                }
            });
        }
    }

    private void displayToast(ToastBuilder builder) {
        // Empty text skips the toast even when a custom view was set.
        if (builder == null || TextUtils.isEmpty(builder.text)) {
            return;
        }

        // The previous toast is cancelled before the new one is built, so at most one is on
        // screen.
        cancelToast();

        try {
            prepareToastView(builder);

            if (builder.view == null) {
                return;
            }

            toast = new Toast(AppContext.getContext());
            toast.setView(builder.view);
            toast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
            toast.setDuration(builder.duration);
            toast.show();
        } catch (Throwable ignore) {
        }
    }

    private void prepareToastView(ToastBuilder builder) {
        // Stores the inflated view back into the builder, so reusing a builder keeps its first
        // text.
        if (builder.view == null) {
            //未指定View时使用默认的Toast布局
            builder.view = View.inflate(AppContext.getContext(), ResourceHelper.getInstance().getResourceId("lg_common_toast"), null);
            TextView content = builder.view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_common_toast_content"));
            content.setText(builder.text);
        }
    }

    private void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Only the text and view can be set; the gravity, offsets and duration keep their defaults of
     * centred, zero and short.
     */
    public static class ToastBuilder {
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;
        private String text;
        private View view;

        public ToastBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setView(View view) {
            this.view = view;
            return this;
        }
    }
}
