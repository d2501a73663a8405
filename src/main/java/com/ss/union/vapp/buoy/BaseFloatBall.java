/*
 * Adds a Container to the activity's window manager as a non-focusable application window. It
 * moves the view by rewriting layoutParams.x and y and pushes each change with updateLayout().
 * attach() fixes the order: screen size, the subclass hooks onAttach and createView, fresh window
 * settings, a measure so the size is known, then the window add and onShow. Container turns raw
 * touches into onDown, onMove and onUp for its listeners. collapseTask runs on the main-thread
 * handler and half-hides the view at an edge; detach() cancels it.
 */
package com.ss.union.vapp.buoy;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view in its own window over the game's activity: it is placed by layoutParams, follows drags,
 * slides to an edge, half-hides there after a while, and keeps where it was let go.
 */
public abstract class BaseFloatBall {
    /** The window's root: it reports touches and the screen turning to its listeners. */
    public static class Container extends FrameLayout {
        /**
         * Copy-on-write, so a listener may add or remove listeners while being notified.
         */
        private final List<FloatBallListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * The distance in pixels a finger must move before a touch counts as a drag.
         */
        private final int touchSlop;
        private boolean dragEnabled = true;
        private boolean dragging;
        private int downX;
        private int downY;
        /**
         * lastX and lastY hold the previous event's raw position, which onMove receives as its
         * start.
         */
        private int lastX;
        private int lastY;

        Container(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void addFloatBallListener(FloatBallListener listener) {
            listeners.add(listener);
        }

        public void removeFloatBallListener(FloatBallListener listener) {
            listeners.remove(listener);
        }

        public void setDragEnabled(boolean enabled) {
            dragEnabled = enabled;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Raw coordinates are screen-based, so they don't shift as the window itself moves
            // under the finger.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    dragging = false;
                    for (FloatBallListener listener : listeners) {
                        listener.onDown(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first crossing of the slop starts a drag: with a slop of 24, a move
                    // from (100,100) to (115,120) is 25 away and starts it. Movement before that
                    // point never reaches onMove, since the deltas run from the previous event.
                    if (dragEnabled && !dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        for (FloatBallListener listener : listeners) {
                            listener.onMove(lastX, lastY, x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    for (FloatBallListener listener : listeners) {
                        listener.onUp(x, y);
                    }
                    break;
                default:
                    break;
            }
            // Stored after the switch so the next MOVE sees this event as its previous one.
            lastX = x;
            lastY = y;
            // A drag is the window's; a tap goes on to the view under it.
            if (dragging) {
                // While dragging, children never see the event. dragging clears only on UP, or
                // when a new DOWN resets it.
                onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = false;
                }
                return true;
            }
            // Always true, so the DOWN is consumed even when no child takes it, and the rest of
            // the gesture keeps coming here.
            return super.dispatchTouchEvent(event) || true;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            for (FloatBallListener listener : listeners) {
                listener.onOrientationChanged(newConfig.orientation);
            }
        }
    }

    protected Context context;
    protected Container container;
    protected WindowManager.LayoutParams layoutParams;
    /**
     * A main-looper handler, so collapseTask runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected BallPosition position;
    /**
     * Read once in attach(); nothing here updates them on rotation.
     */
    protected int screenWidth;
    protected int screenHeight;
    private WindowManager windowManager;
    private boolean touchEnabled = true;
    /**
     * The edge for collapseTask, true for left; snapToEdge sets it.
     */
    private boolean collapseLeft;

    /** Half-hides the ball at the edge chosen last. */
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            int width = container.getMeasuredWidth();
            // Half the width sits off screen: a width of 120 on a 1080 screen gives x -60 at the
            // left and 1020 at the right.
            layoutParams.x = collapseLeft ? -width / 2 : screenWidth - width / 2;
            layoutParams.alpha = 0.5f;
            updateLayout();
        }
    };

    /** Shows the view over the activity. */
    public void attach(Activity activity, BallPosition ballPosition) {
        // The context, window manager and screen size are set first because the hooks and
        // createView below may use them.
        context = activity;
        windowManager = activity.getWindowManager();
        screenWidth = getScreenWidth(activity);
        screenHeight = getScreenHeight(activity);
        container = new Container(activity);
        onAttach(ballPosition);
        createView();
        resetLayoutParams();
        // An unspecified measure gives the content's natural size, which getBounds and the
        // collapse read before the window lays it out.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        onLayoutReady();
        addToWindow();
        onShow();
    }

    public void detach() {
        // Drops a pending collapse and anything else posted, so nothing moves the view after
        // removal.
        handler.removeCallbacksAndMessages(null);
        if (container.getParent() != null) {
            windowManager.removeViewImmediate(container);
        }
        onDetach();
    }

    protected void onAttach(BallPosition ballPosition) {
        position = ballPosition;
    }

    protected abstract void createView();

    protected void onLayoutReady() {
    }

    protected void onShow() {
    }

    protected void onDetach() {
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    protected void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Fresh window settings that keep the current position. */
    protected void resetLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.TOP;
        // An application window over the activity. It is not focusable, so keys and focus stay
        // with the game. It has no layout limits, so x may go negative for the half-hidden state.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // touchEnabled takes effect only when the params are rebuilt here and pushed with
        // addToWindow or updateLayout.
        if (!touchEnabled) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Keeping x and y means a rebuild doesn't move the view back to 0,0.
        if (layoutParams != null) {
            params.x = layoutParams.x;
            params.y = layoutParams.y;
        }
        layoutParams = params;
    }

    protected void addToWindow() {
        if (container.getParent() == null) {
            windowManager.addView(container, layoutParams);
        } else {
            updateLayout();
        }
    }

    protected void updateLayout() {
        // Skipped while the view is not in a window, so animator frames after detach do nothing.
        if (container.getParent() != null) {
            windowManager.updateViewLayout(container, layoutParams);
        }
    }

    /** Where the view is on the screen. */
    Rect getBounds() {
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        int left = layoutParams.x;
        int top = layoutParams.y;
        // For bottom gravity, x counts from the horizontal centre and y from the bottom: a
        // 1080x2000 screen with a 600x200 view, x 0 and y 40 gives left 240 and top 1760.
        if ((layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            left = (screenWidth - width) / 2 + layoutParams.x;
            top = screenHeight - height - layoutParams.y;
        }
        return new Rect(left, top, left + width, top + height);
    }

    public void onDown(int lastX, int lastY) {
        cancelAutoCollapse();
    }

    public void onMove(int lastX, int lastY, int newX, int newY) {
        // Adds the finger's movement since the previous event: going from (300,500) to (310,495)
        // shifts x by 10 and y by -5.
        layoutParams.x += newX - lastX;
        layoutParams.y += newY - lastY;
        updateLayout();
    }

    /** The place it was let go is kept for the next show. */
    public void onUp(int lastX, int lastY) {
        BallPositionStore.saveX(layoutParams.x);
        BallPositionStore.saveY(layoutParams.y);
    }

    /** Slides the view to x. */
    protected ValueAnimator animateToX(int x) {
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, x);
        // Runs for 300 ms from the current x. The animator is returned so a caller can cancel it
        // or add a listener.
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (Integer) animation.getAnimatedValue();
                updateLayout();
            }
        });
        animator.start();
        return animator;
    }

    /** Half-hides the view at the left or right edge after the delay. */
    protected void snapToEdge(boolean left, int delay) {
        // Cancelling first keeps only one pending collapse; the delay is in milliseconds.
        cancelAutoCollapse();
        collapseLeft = left;
        handler.postDelayed(collapseTask, delay);
    }

    /** Half-hides the view at the nearer edge after the delay. */
    protected void collapseAfter(int delay) {
        // Compares the view's centre with the screen's: x 400 and width 120 on a 1080 screen give
        // 460 <= 540, the left edge; a tie also goes left.
        snapToEdge(layoutParams.x + container.getMeasuredWidth() / 2 <= screenWidth / 2, delay);
    }

    protected void scheduleAutoCollapse() {
        // Fires three seconds after the call, unless it is cancelled or rescheduled first.
        collapseAfter(3000);
    }

    protected void cancelAutoCollapse() {
        handler.removeCallbacks(collapseTask);
    }

    protected static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
