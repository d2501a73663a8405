/*
 * Registers a global layout listener on the window's decor view when created. On each layout pass
 * it compares the root height with the bottom of the visible frame, until hide removes the
 * listener.
 */
package com.ss.union.sdk.base.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells a listener when the soft keyboard opens or closes over a window, by the change of the
 * window's visible height.
 */
public class SoftInputHelper {
    public interface Listener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private final View decor;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private SoftInputHelper(Window window, final Listener listener) {
        decor = window.getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Height saved at the last shown event; 0 means the keyboard is treated as hidden, so
            // each open and each close fires once.
            private int keyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // Height covered below the visible area; for example, a 2000 px root with the
                // visible bottom at 1200 gives 800.
                int height = decor.getRootView().getHeight() - visible.bottom;
                // Counts as the keyboard only above a quarter of the root height: with a 2000 px
                // root the threshold is 500, so 800 passes, but a short navigation bar does not.
                boolean shown = height > decor.getRootView().getHeight() / 4;
                if (shown && keyboardHeight == 0) {
                    keyboardHeight = height;
                    listener.onKeyboardShown(height);
                } else if (!shown && keyboardHeight != 0) {
                    // Reports the height saved when the keyboard was shown, not the current one.
                    listener.onKeyboardHidden(keyboardHeight);
                    keyboardHeight = 0;
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static SoftInputHelper create(Window window, Listener listener) {
        return new SoftInputHelper(window, listener);
    }

    /** Stops listening. */
    public void hide() {
        decor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
