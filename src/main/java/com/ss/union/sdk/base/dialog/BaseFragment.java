/*
 * A base class for content fragments hosted in a MainDialog. Each fragment gets a FrameLayout root
 * that wraps getLayoutId(), a fixed init sequence and tracking of whether it is visible. The init
 * calls initView, initData, initListeners and loadContent, either right after onActivityCreated
 * or, when isLazyLoad() is true, once the view exists and the fragment is visible; the dataLoaded
 * flag guards this and onDestroyView resets it. Visibility changes from onResume,
 * setUserVisibleHint and onHiddenChanged are routed to onVisible or onInvisible, and onVisible
 * reapplies the status bar style to the parent dialog. The navigation helpers delegate to the
 * parent dialog, and the slide animators serve MainDialog's transactions.
 */
package com.ss.union.sdk.base.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.listener.ClickListenerWrapper;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.UiUtils;
import com.ss.union.gamecommon.util.ViewLifecycle;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.ui.StatusBarUtils;
import com.ss.union.sdk.debug.DebugLogger;

public abstract class BaseFragment extends Fragment implements ViewLifecycle.Listener {

    /**
     * The FrameLayout created in onCreateView that wraps the inflated layout; findView searches
     * from here.
     */
    protected ViewGroup rootLayout;
    /**
     * True from onPause until the next onResume or onCreateView.
     */
    protected boolean paused;
    /**
     * Whether the fragment is treated as visible; a lazy load requires it, and the visibility
     * callbacks update it.
     */
    protected boolean userVisible = false;
    /**
     * Keeps tryLazyLoad from running initAll twice for the same view.
     */
    protected boolean dataLoaded = false;
    /**
     * Captured in onAttach, with the container's context as a fallback; the overridden getContext
     * returns this field and it is never cleared here.
     */
    private Context context;
    /**
     * True between onCreateView and onDestroyView; a visibility hint that arrives earlier only
     * records userVisible.
     */
    private boolean viewCreated = false;
    /**
     * Set by MainDialog.commitFragment; the navigation helpers do nothing while it is null.
     */
    private MainDialog parentDialog;
    /**
     * Created lazily by showLoading and reused on later calls.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the Context overload is also called, so this overload records the context
        // only on older releases, where it is the only attach callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setContext(activity);
        }
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the container's context when onAttach did not provide one.
        if (context == null) {
            context = container.getContext();
        }
        // A null inflater is replaced using the activity first, then this fragment's context, then
        // the application context.
        if (inflater == null) {
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            } else if (getContext() != null) {
                inflater = LayoutInflater.from(getContext());
            } else if (AppContext.getContext() != null) {
                inflater = LayoutInflater.from(AppContext.getContext());
            }
        }
        rootLayout = new FrameLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        if (inflater != null) {
            // The layout is inflated without a parent and then added, so it gets the FrameLayout's
            // default layout params instead of those on its own root element; when there is no
            // inflater at all, the framework's own onCreateView result is wrapped instead.
            rootLayout.addView(inflater.inflate(getLayoutId(), null));
        } else {
            rootLayout.addView(super.onCreateView(inflater, container, savedInstanceState));
        }
        viewCreated = true;
        paused = false;
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In lazy mode, init runs here only if the fragment is already visible; otherwise a later
        // setUserVisibleHint(true) triggers it.
        if (isLazyLoad()) {
            //懒加载
            tryLazyLoad();
        } else {
            initAll();
        }
    }

    /**
     * The order differs from BaseDialogFragment: here loadContent runs last, after the listeners
     * are set.
     */
    protected void initAll() {
        initView();
        initData();
        initListeners();
        loadContent();
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // onVisible runs on every resume of an added, non-hidden fragment, so the status bar style
        // is reapplied whenever the screen comes back.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //退出时dataLoaded置为false，在每次重新进入页面都重新加载数据
        dataLoaded = false;
        userVisible = false;
        viewCreated = false;
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        userVisible = visible;
        // The hint is stored even before the view exists, so a lazy load started from
        // onActivityCreated can see it; the callbacks below wait until the view exists.
        if (!viewCreated) {
            return;
        }
        if (visible) {
            if (isLazyLoad()) {
                //懒加载
                tryLazyLoad();
            }
            // Runs after tryLazyLoad, so the content is initialized before onVisible is called.
            onVisible();
        } else {
            onInvisible();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainDialog hides the previous fragment when it pushes a new one, and that hiding arrives
        // here as hidden=true.
        userVisible = !hidden;
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    protected boolean isLazyLoad() {
        return false;
    }

    /**
     * Returns null before onCreateView; the cast to T is unchecked, so a wrong type fails only
     * where the caller uses the result.
     */
    protected <T extends View> T findView(int id) {
        if (rootLayout == null) {
            return null;
        }
        return rootLayout.findViewById(id);
    }

    /**
     * Resolves the id name through ResourceHelper and then searches rootLayout.
     */
    protected <T extends View> T findViewByName(String idName) {
        return findView(ResourceHelper.getInstance().getResourceId("id", idName));
    }

    protected int getResourceIdByName(String idName) {
        return ResourceHelper.getInstance().getResourceId(idName);
    }

    abstract protected int getLayoutId();

    abstract protected void initView();

    abstract protected void initData();

    abstract protected void initListeners();

    abstract protected void loadContent();

    @Override
    public Context getContext() {
        return context;
    }

    protected boolean handleBackPressed() {
        return false;
    }

    protected void onInvisible() {
        //不可见状态
    }

    /**
     * 调用这个方法通知StatusBar样式
     */
    protected void onVisible() {
        userVisible = true;
        applyStatusBarStyle();
    }

    private void tryLazyLoad() {
        // All three conditions must hold; dataLoaded is set before initAll, so a visibility
        // callback that arrives during init cannot start it again.
        if (userVisible && viewCreated && !dataLoaded) {
            dataLoaded = true;
            initAll();
        }
    }

    /**
     * Package-private; MainDialog sets it before committing each fragment.
     */
    void setParentDialog(MainDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * 打开另一个Fragment
     */
    public void openFragment(BaseFragment newFragment) {
        // Pushes newFragment onto the back stack above this fragment, which is hidden with a
        // slide.
        if (parentDialog != null) {
            parentDialog.showFragment(BaseFragment.this, newFragment);
        }
    }

    protected void replaceFragment(BaseFragment newFragment) {
        if (parentDialog != null) {
            // A null source makes MainDialog replace the content without adding a back stack
            // entry.
            parentDialog.showFragment(null, newFragment);
        }
    }

    protected void closeFragment() {
        if (parentDialog != null) {
            // Pops one level, or dismisses the whole dialog when only one fragment remains.
            parentDialog.popOrDismiss();
        }
    }

    protected MainDialog getParentDialog() {
        return parentDialog;
    }

    protected void dismissParentDialog() {
        if (parentDialog != null) {
            parentDialog.dismiss();
        }
    }

    public void logAccount(String s) {
        DebugLogger.log("LightGameLog", "fun_account 帐号", s);
    }

    public static void showMessage(Activity activity, int errCode, String message) {
        showMessageAt(activity, errCode, message, Gravity.CENTER);
    }

    /**
     * With text, a non-zero code is appended in parentheses; for example "Failed" with 1002 shows
     * "Failed(1002)". With empty text, the message comes from the string resource for that error
     * code, and the code is always appended.
     */
    public static void showMessageAt(Activity activity, int errCode, String message, int gravity) {
        if (!TextUtils.isEmpty(message)) {
            if (errCode != 0) {
                message = message + "(" + errCode + ")";
            }
            UiUtils.showMessageWithGravity(activity, message, gravity);
        } else {
            UiUtils.showMessageWithGravity(activity, activity.getResources().getString(AppUtil.getErrorMessageRes(errCode)) + "(" + errCode + ")", gravity);
        }
    }

    protected ProgressDialog showLoading() {
        try {
            if (loadingDialog == null) {
                // The dialog is built once, using the full-screen flag from AppData, and cannot be
                // cancelled by the user.
                loadingDialog = AppUtil.createProgressDialog(getActivity(), AppData.getInstance().isFullScreen());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                // setContentView runs after show, so this layout replaces the content the progress
                // dialog set while showing; each new show then starts an endless one-second
                // rotation of the icon about its centre.
                loadingDialog.setContentView(ResourceHelper.getInstance().getResourceId("layout", "lg_base_dialog_loading"));
                View view = loadingDialog.getWindow().getDecorView().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_loading_iv"));
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(linearInterpolator);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
                view.startAnimation(rotateAnimation);
            }
        } catch (Throwable ignore) {
        }
        // Any failure above is ignored, and the dialog is returned even if it is null or not
        // showing.
        return loadingDialog;
    }

    protected void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable ignore) {

        }
    }

    //region status bar
    private void applyStatusBarStyle() {
        // Without a parent dialog there is no window, so nothing is applied.
        if (getParentDialog() != null) {
            if (isStatusBarEnabled()) {
                StatusBarUtils.enableStatusBar(getParentDialog());
                StatusBarUtils.setStatusBarColor(getParentDialog(), getStatusBarColor());
                StatusBarUtils.setStatusBarDarkText(getParentDialog(), isStatusBarDarkText());
            } else {
                StatusBarUtils.disableStatusBar(getParentDialog());
            }
        }
    }

    protected boolean isStatusBarEnabled() {
        return false;
    }

    protected boolean isStatusBarDarkText() {
        return true;
    }

    /**
     * The color string passed to StatusBarUtils when the status bar is enabled.
     */
    protected String getStatusBarColor() {
        return "#00000000";
    }

    /**
     * Adds the status bar height to the existing top padding, so calling it twice adds the height
     * twice.
     */
    protected void applyStatusBarPadding(View rootView) {
        if (rootView != null) {
            rootView.setPadding(rootView.getPaddingLeft(),
                    rootView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(),
                    rootView.getPaddingRight(),
                    rootView.getPaddingBottom());
        }
    }

    //endregion


    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Compares nextAnim with the four slide animator ids that
        // MainDialog.createSlideTransaction sets, and builds a 400 ms translationX animator across
        // one screen width; for example, slide-in-right runs from screenWidth to 0. The framework
        // sets the fragment's view as the target. Unknown ids or lookup errors fall back to the
        // framework animator.
        Animator animator;
        try {
            if (nextAnim == ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_in_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", UiUtils.getScreenWidth(AppContext.getContext()), 0.0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_out_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", 0.0f, -UiUtils.getScreenWidth(AppContext.getContext()));
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_in_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", -UiUtils.getScreenWidth(AppContext.getContext()), 0.0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_out_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", 0.0f, UiUtils.getScreenWidth(AppContext.getContext()));
                animator.setDuration(400);
            } else {
                animator = super.onCreateAnimator(transit, enter, nextAnim);
            }
        } catch (Throwable t) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    protected View getDecorView() {
        // Null when there is no parent dialog or its Dialog has not been created yet.
        if (parentDialog != null) {
            Dialog dialog = parentDialog.getDialog();
            if (dialog != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    protected View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return new ClickListenerWrapper(listener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still showing when the fragment is destroyed.
        hideLoading();
    }
}
