/*
 * A base screen that inflates a shared layout, wires an optional title bar and a swipe-to-go-back
 * gesture, and switches between day and night styling. onCreate sets up the status bar, inflates
 * getLayoutId(), fetches the AppData singleton and calls initViews. initViews looks every view up
 * by resource name, so views the layout lacks simply stay null. Each onResume compares AppData's
 * isFullScreen() value with the cached nightMode and calls applyTheme only when it changed.
 * Subclasses customise it by overriding the layout, colour, style and swipe hooks, and a Throwable
 * in onCreate or onResume finishes the activity.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StatusBarUtil;
import com.ss.union.gamecommon.util.UiUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.app.BaseAbsActivity;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

public class BaseActivity extends BaseAbsActivity {

    private boolean pendingNightFlag = false;

    /**
     * Captured from the getThemeResId() hook at the start of onCreate, before the superclass runs;
     * nothing else in this class reads it.
     */
    protected int themeResId;
    /**
     * AppData singleton assigned in onCreate; syncNightMode and applyTheme dereference it, so they
     * must not run before onCreate has set it.
     */
    protected AppData themeManager;
    // 0 = normal title bar, 1 = no theming, 2 = dialog with night overlay
    protected int titleBarStyle;
    /**
     * Set only when the swipe_overlay view exists and is a SwipeOverlayFrameLayout; otherwise it
     * stays null and no swipe listener is attached.
     */
    protected SwipeOverlayFrameLayout swipeOverlay;
    /**
     * Last night-mode state applied. It starts false, so day styling comes from the layout itself,
     * and applyTheme first runs only once AppData reports true.
     */
    protected boolean nightMode = false;

    protected View rootView;
    protected View titleBar;
    protected TextView backButton;
    protected TextView rightText;
    protected TextView titleView;
    protected ProgressBar rightProgress;
    protected View nightModeOverlay;


    public BaseActivity() {
        super();
    }


    protected int getLayoutId() {
        return ResourceHelper.getInstance().getResourceId("layout", "lg_fragment_activity");
    }


    protected int getDayBackgroundColor() {
        return ResourceHelper.getInstance().getResourceId("color", "default_window_bg");
    }


    protected int getNightBackgroundColor() {
        return ResourceHelper.getInstance().getResourceId("color", "default_window_bg_night");
    }


    /**
     * Writes into the custom title view and does not call the platform method. The call is ignored
     * until initViews has found the view, or when the layout has none.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (this.titleView != null) {
            titleView.setText(title);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup finishes the activity instead of crashing it, including a
        // missing layout or a failed TextView cast in initViews.
        try {
            themeResId = getThemeResId();

            StatusBarUtil.setup(this);

            super.onCreate(savedInstanceState);

            setContentView(getLayoutId());

            themeManager = AppData.getInstance();

            initViews();
        } catch (Throwable e) {
            finish();
        }
    }


    protected void initViews() {
        // Any value other than 1 or 2 from the hook is coerced to 0, so 5 becomes 0 and applyTheme
        // only ever sees the three known styles.
        titleBarStyle = getTitleBarStyle();
        if (titleBarStyle != 1 && titleBarStyle != 2) {
            titleBarStyle = 0;
        }
        rootView = findViewById(ResourceHelper.getInstance().getResourceId("id", "root_view"));
        titleBar = findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_title_bar"));
        nightModeOverlay = findViewById(ResourceHelper.getInstance().getResourceId("id", "night_mode_overlay"));
        // The back, right text, title and progress views are looked up only inside the title bar.
        // A layout without a title bar leaves all four null, and every later use checks for that.
        if (titleBar != null) {
            backButton = (TextView) titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id", "back"));
            rightText = (TextView) titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id", "right_text"));
            titleView = (TextView) titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id", "title"));
            rightProgress = (ProgressBar) titleBar.findViewById(ResourceHelper.getInstance().getResourceId("id", "right_progress"));
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        View swipeView = findViewById(ResourceHelper.getInstance().getResourceId("id", "swipe_overlay"));
        if (swipeView instanceof com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout) {
            swipeOverlay = (com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout) swipeView;
        }
        // The listener is attached only if swipe-back is enabled at this point. The enabled hook
        // is checked again on every swipe, so a subclass can switch it off later.
        if (isSwipeBackEnabled() && null != swipeOverlay) {
            swipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {

                @Override
                public boolean onSwipeLeft() {
                    // With the default hooks, which both return true, a left swipe goes back and a
                    // right swipe returns false. Making isSwipeBackOnNight() return false swaps
                    // the direction.
                    if (isSwipeBackEnabled() && isSwipeBackOnNight()) {
                        onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }


                @Override
                public boolean onSwipeRight() {
                    if (isSwipeBackEnabled() && !isSwipeBackOnNight()) {
                        onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }


    protected void goBack() {
        onBackPressed();
    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
            syncNightMode();
        } catch (Throwable e) {
            finish();
        }
    }


    /**
     * Example: on the first resume nightMode is still false, so a false from isFullScreen()
     * repaints nothing. A true sets the field and runs applyTheme, and later resumes repaint only
     * when the value flips.
     */
    protected void syncNightMode() {
        boolean nightMode = themeManager.isFullScreen();
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            applyTheme();
        }
    }


    /**
     * Style 1 changes nothing, and style 2 only shows or hides the night overlay. Style 0
     * recolours the root, title bar, title, back button and right text with resource ids chosen by
     * nightMode.
     */
    protected void applyTheme() {
        if (titleBarStyle == 1) {
            return;
        }
        if (titleBarStyle == 2) {
            if (nightModeOverlay != null) {
                if (nightMode) {
                    nightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }
        Resources resources = getResources();
        // Holds the root background colour for the current mode, which is the night colour when
        // nightMode is set.
        int dayBackgroundColor = nightMode ? getNightBackgroundColor() : getDayBackgroundColor();
        int titleBarBackground = nightMode ? ResourceHelper.getInstance().getResourceId("drawable", "bg_titlebar_night") : ResourceHelper.getInstance().getResourceId("drawable", "bg_titlebar");
        int titleTextColor = nightMode ? ResourceHelper.getInstance().getResourceId("color", "title_text_color_night") : ResourceHelper.getInstance().getResourceId("color", "title_text_color");
        int btnBackground = nightMode ? ResourceHelper.getInstance().getResourceId("drawable", "btn_common_night") : ResourceHelper.getInstance().getResourceId("drawable", "btn_common");
        int backBackground = nightMode ? ResourceHelper.getInstance().getResourceId("drawable", "btn_back_night") : ResourceHelper.getInstance().getResourceId("drawable", "btn_back");
        // One colour state list is shared by the back button and the right text.
        ColorStateList textColor = resources.getColorStateList(nightMode ? ResourceHelper.getInstance().getResourceId("color", "btn_common_text_night") : ResourceHelper.getInstance().getResourceId("color", "btn_common_text"));
        if (rootView != null) {
            rootView.setBackgroundResource(dayBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(resources.getColor(titleTextColor));
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(titleBarBackground);
        }
        // The back button's background and its left drawable are each swapped only when the
        // matching AppData check returns true, while its text colour always follows the mode.
        if (backButton != null) {
            if (themeManager.canShowPrivacy()) {
                UiUtils.setViewBackground(backButton, btnBackground);
            }
            backButton.setTextColor(textColor);
            if (themeManager.canOpenPage()) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                backButton.setCompoundDrawablesWithIntrinsicBounds(backBackground, 0, 0, 0);
            }
        }
        if (rightText != null) {
            UiUtils.setViewBackground(rightText, btnBackground);
            rightText.setTextColor(textColor);
        }
    }


    /**
     * Default hooks: style 0 (full theming), theme id 0, and swipe-back enabled, going back on a
     * left swipe.
     */
    protected int getTitleBarStyle() {
        return 0;
    }


    public int getThemeResId() {
        return 0;
    }


    protected boolean isSwipeBackEnabled() {
        return true;
    }


    protected boolean isSwipeBackOnNight() {
        return true;
    }
}
