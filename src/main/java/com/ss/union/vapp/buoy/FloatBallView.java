/*
 * Drives a draggable overlay ball that can switch into an ad-coupon mode showing a sector menu.
 * Touch callbacks from the container (onDown, onMove, onUp) cancel the pending edge snap and keep
 * x within the snap bounds. On release they animate the ball to the nearer side and pass each drag
 * phase to dragTracker. tryShowAdVolume stores a reward callback and calls enterAdMode, which
 * counts today's entries in the lg_float_ball_sp store, either expands the sector at once or shows
 * it collapsed with red dots, and wires the coupon, volume and mobile-page clicks. A successful
 * coupon consume runs the callback once and calls exitAdMode, which moves the window back and
 * re-adds it in normal mode. All these steps share one handler, so each
 * removeCallbacksAndMessages(null) drops every pending task, the edge snap and collapse tasks
 * included.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ConfigUtil;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.gamecommon.util.SpUtil;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.action.callback.ActionCallback;
import com.ss.union.vapp.VappEventReporter;
import com.ss.union.vapp.VappLog;
import com.ss.union.vapp.VappManager;
import com.ss.union.vapp.buoy.sector.SectorFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBallView extends BaseFloatBall implements FloatBallListener {

    private SectorFrameLayout sectorLayout = null;
    private ImageView volumeStateIcon = null;
    private View useVolumeView = null;
    private View vappVolumeView = null;
    private ImageView ballIcon = null;
    /**
     * Created in onAttach and set to null in onDetach; each touch callback passes this view to it
     * after calling the base handler.
     */
    private DragTracker<FloatBallView> dragTracker;
    /**
     * Becomes true only when the config value for enable_float_ball_auto_orientation_rotate prints
     * as exactly "true"; while false, onOrientationChanged logs and leaves the ball where it is.
     */
    private boolean autoRotateEnabled = false  ;

    /**
     * 把球吸边逻辑，放到一个 Runnable 里
     */
    private Runnable snapToEdgeTask = new Runnable() {
        @Override
        public void run() {
            // Compares the ball's centre with the screen centre, so a ball whose centre lies
            // exactly on the midline snaps left. The task stays, so every show snaps again.
            if (layoutParams.x + container.getMeasuredWidth() / 2 > screenWidth / 2) {
                snapToEdge(false, 0);
            } else {
                snapToEdge(true, 0);
            }
        }
    };

    /**
     * Holds the caller's reward action from tryShowAdVolume; it runs at most once, on a successful
     * coupon consume, and is cleared then and by exitAdMode, so null means the coupon button click
     * is ignored.
     */
    private ActionCallback rewardCallback;

    /**
     * Registers with the FloatBallManager singleton and as the container's FloatBallListener,
     * which routes touches to onDown, onMove and onUp, and creates the drag tracker those
     * callbacks use.
     */
    @Override
    protected void onAttach(BallPosition position) {
        super.onAttach(position);
        FloatBallManager.getInstance().attach(this);
        dragTracker = new DragTrackerImpl(context);
        container.addFloatBallListener(this);
        loadAutoRotateConfig();
    }

    private void loadAutoRotateConfig() {
        Object object = ConfigUtil.getValue(context, "enable_float_ball_auto_orientation_rotate");
        // The value is compared through toString, so both a Boolean true and the text "true"
        // enable rotation, while a missing key, "TRUE" or any other value leave it off.
        if (object != null && TextUtils.equals("true", object.toString())) {
            autoRotateEnabled = true;
        }
    }

    /**
     * restorePosition sizes its bounds from the container's measured width, and updateWindowFlags
     * then adjusts the same layoutParams; neither calls updateLayout itself.
     */
    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        restorePosition();
        updateWindowFlags();
    }


    /**
     * Both ends are exclusive, so the stored default of -1 and a y of exactly 0 both count as no
     * usable saved position.
     */
    private boolean isYInScreen(int y) {
        return y > 0 && y < screenHeight;
    }

    private void restorePosition() {
        int x = BallPositionStore.getSavedX();
        int y = BallPositionStore.getSavedY();
        VappLog.d(getTag(), "restoreXYState mSaveLastX: " + x + ",mSaveLastY: " + y);
        // Only y is validated; a saved x, even -1, is used only to pick a side and is then
        // replaced by a bound.
        if (isYInScreen(y)) {
            layoutParams.x = x;
            layoutParams.y = y;
            // The test matches the ball's centre against the screen centre. Example with a screen
            // 1080 wide, a 120 px ball and 8dp at 24 px: the threshold is 540 - 60 = 480, so a
            // saved x of 500 becomes the right bound 1080 - 120 - 24 = 936 and a saved x of 100
            // becomes 24.
            if (layoutParams.x > (screenWidth / 2 - container.getMeasuredWidth() / 2)) {
                layoutParams.x = getRightBoundX();
            } else {
                layoutParams.x = getLeftBoundX();
            }
            // The clamp pair only changes x when the two bounds cross, on a screen narrower than
            // the ball plus 16dp; max runs last, so the left bound wins then.
            layoutParams.x = Math.min(getRightBoundX(), layoutParams.x);
            layoutParams.x = Math.max(getLeftBoundX(), layoutParams.x);
        } else {
            // Without a saved y the defaults from the attach-time BallPosition apply, but only
            // when both lie strictly inside the current screen size; otherwise, or with no
            // position, layoutParams keep what the base class set.
            if (position == null) {
                return;
            }
            boolean isXCorrect = position.defaultX > 0 && position.defaultX < getScreenWidth(context);
            boolean isYCorrect = position.defaultY > 0 && position.defaultY < getScreenHeight(context);
            if (isXCorrect && isYCorrect) {
                layoutParams.x = position.defaultX;
                layoutParams.y = position.defaultY;
            }
        }
    }

    /**
     * These restore-time bounds keep an 8dp gap from each edge whatever the mode, unlike
     * getLeftSnapX and getRightSnapX, which the touch, click and ad paths use and which switch to
     * ad offsets.
     */
    protected int getRightBoundX() {
        return screenWidth - container.getMeasuredWidth() - DensityUtil.dp2px(8);
    }

    protected int getLeftBoundX() {
        return DensityUtil.dp2px(8);
    }

    @Override
    protected void createView() {

        // Inflated without attaching and then added, so the layout's ids become reachable through
        // container.findViewById in bindViews, which must run after this.
        View v = LayoutInflater.from(context).inflate(ResourceHelper.getInstance().getLayoutId("lg_float_ball_layout"), container, false);
        container.addView(v);
        bindViews();
        loadDailyUseCount();
    }

    protected void bindViews() {
        sectorLayout = (SectorFrameLayout) container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_sector_layout"));
        volumeStateIcon = (ImageView) container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_state"));
        View mainView = container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_sector_main_menu"));
        sectorLayout.setMainView(mainView);

        ballIcon = (ImageView) container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ball"));
        useVolumeView = container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_use"));
        vappVolumeView = container.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_vapp"));
        ballIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutParams.alpha = 1f;
                // A click while x lies outside the snap bounds only pulls the ball back inside and
                // reschedules collapse; the click is reported and the mobile page opened only when
                // the ball is already within bounds.
                if (isOutOfBounds()) {
                    clampXToEdge();
                    scheduleAutoCollapse();
                    return;
                }
                VappEventReporter.reportBallClick();
                openMobileActivity();
            }
        });

        loadBackgroundImage();
    }

    /**
     * Reads today's stored count into dailyUseCount, which isUnderDailyLimit checks after
     * enterAdMode adds one.
     */
    protected void loadDailyUseCount() {
        dailyUseCount = readDailyUseCount();
    }

    /**
     * Any Throwable from fetching the URL or launching the activity is printed and dropped, so it
     * does not leave the click handler.
     */
    private void openMobileActivity() {
        try {
            String authUrl = VappManager.getMobileUrl();
            MobileActivity.launch(context, authUrl, "", true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The snap runs 2 s after showing unless onDown removes it first, so a touch inside that time
     * keeps the ball where it is.
     */
    @Override
    protected void onShow() {
        super.onShow();
        handler.postDelayed(snapToEdgeTask, 2000);
    }

    @Override
    public void onDown(int lastX, int lastY) {
        VappLog.d(getTag(), "onDown   x: " + layoutParams.x + ",y: " + layoutParams.y);
        if (snapToEdgeTask != null) {
            handler.removeCallbacks(snapToEdgeTask);
        }

        layoutParams.alpha = 1f;
        // x is clamped into the snap bounds and alpha reset before super.onDown gets the touch, so
        // a drag starts from an in-bounds x.
        clampXToEdge();
        super.onDown(lastX, lastY);
        dragTracker.onDragStart(this);
    }

    @Override
    public void onMove(int lastX, int lastY, int newX, int newY) {
        VappLog.d(getTag(), "onMove   x: " + layoutParams.x + ",y: " + layoutParams.y);
        super.onMove(lastX, lastY, newX, newY);

        // FLAG_LAYOUT_NO_LIMITS is cleared on every move, so the window manager keeps the dragged
        // ball inside the screen; onUp sets it again, so the snap positions, which can lie off
        // screen in ad mode, are allowed.
        layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        dragTracker.onDragMove(this);
    }

    /**
     * In ad mode the right snap x ignores the container width and sits 106dp from the right edge;
     * otherwise it leaves an 8dp gap. Example at 3 px per dp on a 1080 screen: ad mode gives 1080
     * - 318 = 762, normal mode with a 120 px ball gives 1080 - 120 - 24 = 936.
     */
    private int getRightSnapX() {
        if (isAdMode()) {
            return screenWidth - ScreenUtil.dp2px(container.getContext(), 106);
        }
        return screenWidth - container.getWidth() - ScreenUtil.dp2px(container.getContext(), 8);
    }

    /**
     * In ad mode the left snap x is -48dp, which puts part of the window past the left edge (-144
     * px at 3 px per dp); otherwise it is 8dp.
     */
    private int getLeftSnapX() {
        if (isAdMode()) {
            return -ScreenUtil.dp2px(container.getContext(), 48);
        }
        return ScreenUtil.dp2px(container.getContext(), 8);
    }

    /**
     * Uses the same mode-dependent snap bounds as clampXToEdge, so a true result means a clamp
     * will move the ball.
     */
    private boolean isOutOfBounds() {
        return layoutParams.x < getLeftSnapX() || layoutParams.x > getRightSnapX();
    }

    /**
     * The layout is pushed to the window only when x actually moved, so calling this on an
     * in-bounds ball changes nothing.
     */
    private void clampXToEdge() {
        boolean needUpdate = false;
        if (layoutParams.x < getLeftSnapX()) {
            layoutParams.x = getLeftSnapX();
            needUpdate = true;
        } else if (layoutParams.x > getRightSnapX()) {
            layoutParams.x = getRightSnapX();
            needUpdate = true;
        }
        if (needUpdate) {
            updateLayout();
        }
    }

    /**
     * onUp calls this right after setting FLAG_LAYOUT_NO_LIMITS, so after a drag both NO_LIMITS
     * and LAYOUT_IN_SCREEN are on and FULLSCREEN is off.
     */
    private void updateWindowFlags() {
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /**
     * Releasing a drag animates x to the snap x of the nearer side; when that animation ends, the
     * red dots are redrawn for the new side and snapToEdge is called for that side with 2000,
     * where the snap task passes 0.
     */
    @Override
    public void onUp(int lastX, int lastY) {

        super.onUp(lastX, lastY);
        VappLog.d(getTag(), "onUp   x: " + layoutParams.x + ",y: " + layoutParams.y);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        updateWindowFlags();
        // Like the snap task, the side is chosen by the ball's centre.
        if (layoutParams.x + container.getMeasuredWidth() / 2 > screenWidth / 2) {
            animateToX(getRightSnapX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateRedDots();
                    snapToEdge(false, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animateToX(getLeftSnapX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    updateRedDots();
                    snapToEdge(true, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // The drag tracker is told the drag ended as soon as the animation starts, not when it
        // finishes.
        dragTracker.onDragEnd(this);
    }

    /**
     * 设置扩展方向
     */
    private void updateDirection() {
        if (isOnRightHalf()) {
            sectorLayout.setDirectionRight(true);
        } else {
            sectorLayout.setDirectionRight(false);
        }
    }

    /**
     * 是否在右边半边屏幕上
     */
    private boolean isOnRightHalf() {
        // Compares the window's left x with half the screen width, not the ball's centre as the
        // snap code does; with a 1080 screen and a 120 px ball, x = 500 puts the centre at 560,
        // which snaps right, yet this returns false.
        return layoutParams.x > screenWidth / 2;
    }

    private void loadBackgroundImage() {
        String bg = VappManager.getFloatBallIconUrl();
        // With no URL the layout's own drawable stays; otherwise Glide shows lg_float_ball_bg
        // while loading and keeps it if the load fails.
        if (TextUtils.isEmpty(bg)) {
            return;
        }

        // 使用url加载
        com.bumptech.glide.Glide
                .with(context)
                .load(bg)
                .placeholder(ResourceHelper.getInstance().getDrawableId("lg_float_ball_bg"))
                .error(ResourceHelper.getInstance().getDrawableId("lg_float_ball_bg"))
                .dontAnimate()
                .into(ballIcon);
    }

    /**
     * 是否不超过2次
     */
    private boolean isUnderDailyLimit() {
        // enterAdMode increments before this check, so a day's first and second entries (counts 1
        // and 2) open the sector at once, and the third and later start collapsed with red dots.
        return dailyUseCount <= 2;
    }

    /**
     * 显示对应红点
     */
    private void updateRedDots() {
        View redDotLeft = sectorLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_red_dot_left"));
        View redDotRight = sectorLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_red_dot_right"));
        if (!showRedDots) {
            redDotLeft.setVisibility(View.GONE);
            redDotRight.setVisibility(View.GONE);
            return;
        }

        // A ball whose left x is on the right half shows lg_red_dot_left; any other ball shows
        // lg_red_dot_right.
        if (isOnRightHalf()) {
            redDotLeft.setVisibility(View.VISIBLE);
            redDotRight.setVisibility(View.GONE);
        } else {
            redDotLeft.setVisibility(View.GONE);
            redDotRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The whole lg_float_ball_sp store is cleared before today's key is written, so after each
     * write it holds only the current date's count, and a new day reads 0 in readDailyUseCount.
     * Any exception is swallowed, leaving only the in-memory count raised.
     */
    private void incrementDailyUseCount() {
        dailyUseCount++;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowDateString = sdf.format(new Date(System.currentTimeMillis()));
            SpUtil.getInstance("lg_float_ball_sp").clear();
            SpUtil.getInstance("lg_float_ball_sp").putInt(nowDateString, dailyUseCount);
        } catch (Exception e) {

        }
    }

    /**
     * The key is the current date formatted yyyy-MM-dd in the default time zone; a missing key, or
     * any exception, gives 0.
     */
    private int readDailyUseCount() {
        int count = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowDateString = sdf.format(new Date(System.currentTimeMillis()));
            count = SpUtil.getInstance("lg_float_ball_sp").getInt(nowDateString, 0);
        } catch (Exception e) {

        }
        return count;
    }

    /**
     * isAdMode treats both AD_ values as ad mode, which switches the snap offsets and enables the
     * volume click; the sector's expand and collapse callbacks move between the two.
     */
    enum BallMode {
        NORMAL,
        // 广告模式，展开状态
        AD_EXPAND_MODE,

        // 广告模式，收起状态
        AD_COLLAPSE_MODE,
    }

    /**
     * 默认是小球模式
     */
    private BallMode mode = BallMode.NORMAL;

    /**
     * True only between autoCollapseTask toggling the sector and the next onCollapse or volume
     * click.
     */
    private boolean pendingShow = false;

    /**
     * Read by updateRedDots; enterAdMode turns it on only for a collapsed start, and the
     * auto-collapse task, the volume click and the delayed collapsed start turn it off.
     */
    private boolean showRedDots = true;

    /**
     * Today's ad-mode entry count, loaded from lg_float_ball_sp in createView and raised by
     * incrementDailyUseCount.
     */
    private int dailyUseCount = 0;

    /**
     * The day's count is raised first so the limit check sees this entry, then every pending
     * handler task, including the edge snap and any collapse, is dropped before the ball icon is
     * swapped for the sector layout.
     */
    public void enterAdMode() {
        layoutParams.alpha = 1f;
        incrementDailyUseCount();
        updateDirection();
        cancelAutoCollapse();
        handler.removeCallbacksAndMessages(null);
        mode = BallMode.AD_EXPAND_MODE;
        ballIcon.setVisibility(View.GONE);
        sectorLayout.setVisibility(View.VISIBLE);
        volumeStateIcon.setImageResource(ResourceHelper.getInstance().getDrawableId("lg_float_ad_volume_open"));
        if (isUnderDailyLimit()) {
            // 不超过2次，直接展开
            mode = BallMode.AD_EXPAND_MODE;
            showRedDots = false;
            sectorLayout.toggle();
        } else {
            // 收起
            mode = BallMode.AD_COLLAPSE_MODE;
            resetLayoutParams();
            sectorLayout.setBackground(null);
            showRedDots = true;
        }
        updateRedDots();


        // Each call builds a new listener with fresh flags; the flags make onExpand and onCollapse
        // alternate, so a repeated expand or collapse notification is ignored until the opposite
        // one arrives.
        sectorLayout.setOnStateChangeListener(new SectorFrameLayout.OnStateChangeListener() {

            private boolean collapseEnabled = true;
            private boolean expandEnabled = true;

            // While expanded the ball cannot be dragged, the use tips window is shown, and
            // autoCollapseTask is queued for 3 s later; removing it first keeps only one pending
            // copy.
            @Override
            public void onExpand() {
                if (!expandEnabled) {
                    return;
                }
                showUseTips();
                mode = BallMode.AD_EXPAND_MODE;
                container.setDragEnabled(false);
                expandEnabled = false;
                collapseEnabled = true;
                volumeStateIcon.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ad_volume_close"));
                sectorLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_v_float_volume"));
                cancelAutoCollapse();
                handler.removeCallbacks(autoCollapseTask);
                handler.postDelayed(autoCollapseTask, 3000);
            }

            // Collapsing re-enables dragging; a collapse started by autoCollapseTask (pendingShow
            // true) calls collapseAfter(0) right away, and any other goes through
            // scheduleAutoCollapse.
            @Override
            public void onCollapse() {
                if (!collapseEnabled) {
                    return;
                }
                mode = BallMode.AD_COLLAPSE_MODE;
                container.setDragEnabled(true);
                expandEnabled = true;
                collapseEnabled = false;
                volumeStateIcon.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ad_volume_open"));
                sectorLayout.setBackground(null);
                if (pendingShow) {
                    collapseAfter(0);
                } else {
                    scheduleAutoCollapse();
                }
                pendingShow = false;
            }
        });

        // Outside ad mode the click is ignored, and an out-of-bounds click only pulls the ball in;
        // otherwise the tips and red dots are cleared and all pending handler tasks, a queued
        // autoCollapseTask included, are dropped before the manual toggle.
        volumeStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdMode()) {
                    return;
                }
                layoutParams.alpha = 1f;
                if (isOutOfBounds()) {
                    clampXToEdge();
                    scheduleAutoCollapse();
                    return;
                }
                // 关闭使用提示
                hideUseTips();
                showRedDots = false;
                updateRedDots();
                pendingShow = false;
                handler.removeCallbacksAndMessages(null);
                clampXToEdge();
                updateDirection();
                sectorLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_v_float_volume"));
                sectorLayout.toggle();
                if (mode == BallMode.AD_EXPAND_MODE) {
                    VappEventReporter.reportVolumeStateClick();
                }
            }
        });

        // Ad mode picks the side by the left x against the screen middle and lifts the window by
        // 58dp, which exitAdMode adds back. Example at 3 px per dp: a ball at y = 600 moves to 600
        // - 174 = 426.
        layoutParams.x = layoutParams.x > screenWidth / 2 ? getRightSnapX() : getLeftSnapX();
        layoutParams.y -= ScreenUtil.dp2px(sectorLayout.getContext(), 58);
        // When the container is not in a window, it is added after 100 ms; an expanded start then
        // queues autoCollapseTask for 3 s later, and a collapsed start hides the red dots and
        // calls collapseAfter(0) 3 s later.
        if (container.isAttachedToWindow()) {
            updateLayout();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addToWindow();
                    if (mode == BallMode.AD_EXPAND_MODE) {
                        handler.postDelayed(autoCollapseTask, 3000);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRedDots = false;
                                updateRedDots();
                                collapseAfter(0);
                            }
                        }, 3000);
                    }
                }
            }, 100);
        }

        useVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback means the coupon was already consumed, so the click is neither
                // reported nor sent to VappManager.
                if (rewardCallback == null) {
                    VappLog.d(getTag(), "该广告卷已经消耗了，不做处理");
                    return;
                }
                VappEventReporter.reportUseVolumeClick();
                VappManager.consumeAdVolume(useVolumeView.getContext(), new VappManager.ConsumeCallback() {
                    @Override
                    public void onSuccess(String resource) {
                        // The callback is cleared right after it runs and before exitAdMode, so a
                        // repeated success callback does nothing.
                        if (rewardCallback != null) {
                            VappLog.d(getTag(), "回调cp广告卷消耗成功，cp需要在此回调发放奖励");
                            rewardCallback.execute();
                            rewardCallback = null;
                            // The coupon is used: the ball leaves ad mode for the next one.
                            exitAdMode();
                        }
                    }

                    // On failure the callback and ad mode stay, so the coupon button can be
                    // pressed again.
                    @Override
                    public void onFail(int err, String msg) {
                        VappLog.e(getTag(), "消耗广告卷失败:err=" + err + ",msg=" + msg);
                        ToastUtils.showToast(sectorLayout.getContext(), "消耗广告卷失败：" + msg);
                    }
                });
            }
        });

        vappVolumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VappEventReporter.reportVappClick();
                openMobileActivity();
            }
        });
    }

    /**
     * The container listener is removed before the base detach runs, and the manager and drag
     * tracker are released after it.
     */
    @Override
    public void onDetach() {
        container.removeFloatBallListener(this);
        super.onDetach();
        FloatBallManager.getInstance().detach();
        dragTracker = null;
    }

    private boolean isAdMode() {
        return mode == BallMode.AD_COLLAPSE_MODE || mode == BallMode.AD_EXPAND_MODE;
    }

    /**
     * Set by showUseTips before its window is added, and nulled by hideUseTips only after a
     * removeView that did not throw.
     */
    private View useTipsView = null;

    private void showUseTips() {
        try {
            // Any earlier tips window is removed first, so repeated expands do not stack tips
            // windows.
            hideUseTips();
            int layoutId = ResourceHelper.getInstance().getLayoutId("lg_float_ad_use_tips");
            View tipsView = LayoutInflater.from(context).inflate(layoutId, null);
            useTipsView = tipsView;
            View llTips = tipsView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_use_ad_tips_ll"));
            if (isOnRightHalf()) {
                llTips.setBackgroundResource(ResourceHelper.getInstance().getDrawableId("lg_v_ad_use_tips_bg_right"));
                llTips.setPadding(0, 0, 0, 0);
            }

            int tipsWidth = ScreenUtil.dp2px(context, 180);
            int tipsHeight = ScreenUtil.dp2px(context, 48);
            int[] pos = new int[2];
            useVolumeView.getLocationOnScreen(pos);
            int posX = pos[0];
            if (isOnRightHalf()) {
                posX = posX + useVolumeView.getWidth() - tipsWidth;
            }
            // The tips are 48dp tall, placed above useVolumeView with another 5dp gap, and
            // right-aligned to it on the right half. Example at 3 px per dp, view at (900, 600)
            // and 150 px wide on the right half: x = 900 + 150 - 540 = 510 and y = 600 - 144 - 15
            // = 441.
            int posY = pos[1] - tipsHeight;

            // START|TOP gravity makes x and y offsets from the top-left, matching the on-screen
            // coordinates read above; NOT_FOCUSABLE keeps this window from taking key input focus.
            WindowManager.LayoutParams useParams = new WindowManager.LayoutParams();
            useParams.x = posX;
            useParams.y = posY - ScreenUtil.dp2px(context, 5);
            useParams.gravity = Gravity.START | Gravity.TOP;
            useParams.width = tipsWidth;
            useParams.height = tipsHeight;
            useParams.format = PixelFormat.OPAQUE;
            useParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            useParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            useParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(tipsView, useParams);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Failures are swallowed; if removeView throws, useTipsView keeps its reference and the next
     * call tries again.
     */
    private void hideUseTips() {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null && useTipsView != null) {
                windowManager.removeView(useTipsView);
                useTipsView = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns without storing the new callback when the ball is already in ad mode or VappManager
     * reports no coupons, so an earlier callback is kept; otherwise the callback is stored before
     * enterAdMode runs.
     */
    public void tryShowAdVolume(Context context, ActionCallback callback) {
        VappLog.d(getTag(), "tryShowAdVolumeInRewardVideoScene ");
        if (isAdMode()) {
            VappLog.d(getTag(), "已经是广告模式了");
            return;
        }

        if (VappManager.getAdVolumeCount() <= 0) {
            VappLog.e(getTag(), "广告卷数量 <=0,return");
            return;
        }
        rewardCallback = callback;
        // 展开动画
        enterAdMode();
    }

    /**
     * Queued 3 s after an expand or an expanded start; it marks pendingShow so the following
     * onCollapse calls collapseAfter(0), then clamps x and refreshes the direction before toggling
     * the sector.
     */
    private Runnable autoCollapseTask = new Runnable() {
        @Override
        public void run() {
            hideUseTips();
            pendingShow = true;
            showRedDots = false;
            updateRedDots();
            clampXToEdge();
            updateDirection();
            sectorLayout.toggle();
        }
    };

    /**
     * Restores dragging, which onExpand turns off, and resets the sector layout before the mode
     * switches back.
     */
    private void restoreBallAfterAd() {
        container.setDragEnabled(true);
        sectorLayout.reset();
    }

    /**
     * Does nothing outside ad mode. Both the sector and the ball icon are hidden, the window moves
     * 56dp right and 58dp down, and after 100 ms the icon is shown and the window re-added, with
     * collapseAfter(0) 3 s later. Example at 3 px per dp: a left ad x of -144 becomes -144 + 168 =
     * 24, the normal left snap x.
     */
    public void exitAdMode() {
        if (!isAdMode()) {
            return;
        }
        hideUseTips();
        cancelAutoCollapse();
        restoreBallAfterAd();
        handler.removeCallbacksAndMessages(null);
        mode = BallMode.NORMAL;
        sectorLayout.setVisibility(View.GONE);
        ballIcon.setVisibility(View.GONE);
        layoutParams.x += ScreenUtil.dp2px(sectorLayout.getContext(), 56);
        layoutParams.y += ScreenUtil.dp2px(sectorLayout.getContext(), 58);
        resetLayoutParams();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ballIcon.setVisibility(View.VISIBLE);
                addToWindow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collapseAfter(0);
                    }
                }, 3000);
            }
        }, 100);
        rewardCallback = null;
    }

    /**
     * Only with autoRotateEnabled: after 200 ms the screen size is read again and the ball is
     * placed at the right edge, using the ad or normal right offset, vertically centred on one
     * third of the screen height.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (!autoRotateEnabled) {
            VappLog.log("悬浮球不会自动旋转，返回");
            return;
        }
        VappLog.log("悬浮球开始自动旋转");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenWidth = getScreenWidth(context);
                screenHeight = getScreenHeight(context);
                if (isAdMode()) {
                    layoutParams.x = screenWidth - DensityUtil.dp2px(106);
                } else {
                    layoutParams.x = screenWidth - container.getMeasuredWidth() - DensityUtil.dp2px(8);
                }
                // Example with a new screenHeight of 1080 and a 120 px ball: y = 360 - 60 = 300.
                layoutParams.y = screenHeight / 3 - container.getMeasuredHeight() / 2;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                updateLayout();
                scheduleAutoCollapse();
            }
        }, 200);
    }
}
