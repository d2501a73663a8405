/*
 * A base dialog fragment that sets up the dialog window, blocks repeated show calls and runs a
 * fixed setup sequence for subclasses. onCreateView configures the window from the overridable
 * hooks (size, gravity, dim, soft input, animations, back key) and then inflates getLayoutId().
 * onActivityCreated then either calls initView, loadContent, initData and initListeners in that
 * order, or dismisses when isArgumentsValid() returns false. The shown flag is set by show and
 * cleared on both dismissal paths, so a second show while open is ignored. A back press is offered
 * to handleBackPressed first and only then checked against isDismissOnBack.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.ui.StatusBarUtils;
import com.ss.union.sdk.base.ui.TaskScheduler;
import com.ss.union.sdk.views.KeyboardUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Blocks a repeated show(); it stays true from the first show request until
     * dismissAllowingStateLoss or onDismiss clears it.
     */
    private boolean shown = false;
    /**
     * Holds the layout inflated from getLayoutId(); it is null until onCreateView runs.
     */
    protected View rootView;

    /**
     * Optional callback, invoked from onDismiss after the framework has handled the dismissal.
     */
    protected com.ss.union.sdk.base.dialog.BaseDialogFragment.DismissListener dismissListener;

    /**
     * Taken from the inflated root view in onCreateView.
     */
    private Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is looked up by name at runtime; an id of 0 means no such resource, so the
        // framework's default dialog style is kept.
        int styleId = ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_theme");
        if (styleId != 0) {
            setStyle(STYLE_NORMAL, styleId);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Failures while configuring the window are printed and swallowed, so the layout is still
        // inflated with an unconfigured window.
        try {
            // This runs before the framework puts the view into the dialog in onActivityCreated,
            // and requestFeature in configureWindow must be called before content is set.
            configureWindow();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        context = rootView.getContext();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the arguments are invalid, the dialog is dismissed and none of the four init hooks
        // run.
        if (isArgumentsValid()) {
            initView();
            loadContent();
            initData();
            initListeners();
        } else {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A show call while already shown does nothing, and exceptions from the framework show
            // are printed and swallowed.
            if (!shown) {
                shown = true;
                super.show(manager, tag);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }


    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss variant, so the fragment transaction is
        // committed even after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Any failure from the framework is ignored, and shown is still cleared afterwards so
            // a later show can go ahead.
            super.dismissAllowingStateLoss();
        } catch (Throwable ignore) {
        }
        shown = false;
    }

    /**
     * Returning false makes onActivityCreated dismiss the dialog before any init hook runs.
     */
    protected abstract boolean isArgumentsValid();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void loadContent();

    protected abstract void initListeners();

    protected abstract int getLayoutId();

    protected boolean isDismissOnBack() {
        return false;
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }


    /**
     * 0 means no window animation is set; getExitAnimation is read only when this value is
     * non-zero.
     */
    protected int getEnterAnimation() {
        return 0;
    }

    protected int getExitAnimation() {
        return 0;
    }

    /**
     * Copied into the window's layout params in configureWindow; the default fills the screen in
     * both directions.
     */
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    /**
     * 返回0到1之间的值时作为窗口背景的暗度
     */
    protected float getDimAmount() {
        // The default -1 lies outside that 0 to 1 range, so configureWindow leaves the theme's dim
        // amount as it is.
        return -1;
    }

    /**
     * -1 leaves the window's soft input mode untouched; any other value is passed to the window as
     * it is.
     */
    protected int getSoftInputMode() {
        return -1;
    }

    protected void configureWindow() {
        final Dialog dialog = getDialog();

        // Without a dialog there is no window to configure.
        if (dialog == null) {
            return;
        }
        Window window = getDialog().getWindow();

        if (window != null) {
            // This call must come before the dialog's content is set, which is why configureWindow
            // runs from onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            //去除背景
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            StatusBarUtils.setTransparentStatusBar(this);
            int softInputMode = getSoftInputMode();
            if (softInputMode != -1) {
                window.setSoftInputMode(softInputMode);
                // With adjust-resize, the decor view's bottom padding follows the bottom system
                // window inset, so the content moves up above the keyboard; the listener is
                // installed only on API 20 and above, where WindowInsets exists.
                if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                    //其他的View被顶上去
                    final View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT >= 20) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                decorView.setPadding(decorView.getPaddingLeft(), decorView.getPaddingTop(),
                                        decorView.getPaddingRight(), insets.getSystemWindowInsetBottom());
                                return insets;
                            }
                        });
                    }
                }
            }
            window.setGravity(getGravity());
            int enterAnimId = getEnterAnimation();
            // The enter style is set at once, and the exit style replaces it 400 ms later through
            // TaskScheduler; when there is no enter style, the exit style is never applied.
            if (enterAnimId != 0) {
                window.setWindowAnimations(enterAnimId);
                final int exitAnimId = getExitAnimation();
                if (exitAnimId != 0) {
                    TaskScheduler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            window.setWindowAnimations(exitAnimId);
                        }
                    }, 400l);
                }
            }
            getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // The back key is consumed on both down and up, but it acts only on ACTION_UP:
                    // an open keyboard is hidden first; otherwise handleBackPressed runs, and the
                    // dialog closes only if that returns false and isDismissOnBack is true. All
                    // other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            //键盘显示
                            if (KeyboardUtils.isDialogKeyboardShowing(getDialog())) {
                                KeyboardUtils.hideDialogKeyboard(getDialog());
                                return true;
                            }
                            if (!handleBackPressed() && isDismissOnBack()) {
                                dismiss();
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Back-key cancellation is left to the key listener above; touch-outside cancellation
            // follows isCanceledOnTouchOutside.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getDialogWidth();
            params.height = getDialogHeight();
            // A transparent background forces the dim to 0 and ignores getDimAmount.
            if (isTransparentBackground()) {
                params.dimAmount = 0f;//弹窗透明背景
            } else {
                float dimAmount = getDimAmount();
                if (dimAmount >= 0 && dimAmount <= 1) {
                    params.dimAmount = dimAmount;
                }
            }
            window.setAttributes(params);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared here as well, because a dialog closed by the framework reaches onDismiss without
        // passing through dismissAllowingStateLoss.
        shown = false;
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Return true to consume the back key before isDismissOnBack is checked.
     */
    protected boolean handleBackPressed() {
        return false;
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public BaseDialogFragment setDismissListener(com.ss.union.sdk.base.dialog.BaseDialogFragment.DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public interface DismissListener {
        /**
         * Dialog关闭了
         */
        void onDismiss(DialogInterface dialogInterface);
    }
}
