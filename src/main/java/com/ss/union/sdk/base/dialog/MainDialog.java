/*
 * A dialog host that builds its first page from its arguments and then manages a stack of
 * BaseFragments in its content container. It accepts only arguments that carry a flow_type.
 * loadContent gets the first fragment from OperationDispatch.FragmentFactory using those arguments
 * and the value from setFlowParam, so setFlowParam must be called before onActivityCreated. The
 * window animation, soft input mode, transparency and back dismissal are read from the same
 * bundle. Child fragments navigate through showFragment and popOrDismiss, and a back press walks
 * the fragment list before popping a level or closing the dialog.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.flow.FlowConstants;
import com.ss.union.sdk.base.flow.OperationDispatch;

import java.util.ArrayList;
import java.util.List;

public class MainDialog extends BaseDialogFragment {

    /**
     * Set only by loadContent to the first fragment; later navigation does not update it.
     */
    private BaseFragment currentFragment;
    /**
     * Handed to the fragment factory as it is; null unless setFlowParam was called.
     */
    private Object flowParam;

    public void setFlowParam(Object flowParam) {
        this.flowParam = flowParam;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean isArgumentsValid() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // A missing flow_type reads as -1, which makes the base class dismiss the dialog.
        int flowType = args.getInt("flow_type", -1);
        if (flowType == -1) {
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getResourceId("lg_main_dialog");
    }

    @Override
    protected void loadContent() {
        Bundle arguments = getArguments();
        BaseFragment fragment = OperationDispatch.FragmentFactory.createFragment(arguments, flowParam);
        if (fragment == null) {
            dismiss();
        }
        currentFragment = fragment;
        // Shown with a null source, so the first page replaces the container's content without a
        // back stack entry.
        showFragment(null, fragment);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean handleBackPressed() {
        // Walks the list from its last entry to its first, offering back to every BaseFragment,
        // including hidden ones; the first that returns true stops the walk.
        List<Fragment> stack = getFragmentStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Fragment f = stack.get(i);
            if (f instanceof BaseFragment) {
                BaseFragment bf = (BaseFragment) f;
                boolean handled = bf.handleBackPressed();
                if (handled) {
                    return true;
                }
            }
        }

        // With more than one fragment, back pops one level; otherwise the base returns false and
        // BaseDialogFragment goes on to check isDismissOnBack.
        if (stack.size() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    protected int getEnterAnimation() {
        Bundle arguments = getArguments();
        // Starts from FlowAnimation.DEFAULT when the key or bundle is missing; RIGHT, LEFT, BOTTOM
        // and TOP map to named window styles, while DEFAULT, NONE and unknown values return 0, so
        // no window animation is set.
        int animValue = FlowConstants.FlowAnimation.DEFAULT.value;
        if (arguments != null) {
            animValue = arguments.getInt("flow_animation", FlowConstants.FlowAnimation.DEFAULT.value);
        }
        if (FlowConstants.FlowAnimation.DEFAULT.value == animValue) {
            return super.getEnterAnimation();
        } else if (FlowConstants.FlowAnimation.RIGHT.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_enter_right");
        } else if (FlowConstants.FlowAnimation.LEFT.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_enter_left");
        } else if (FlowConstants.FlowAnimation.BOTTOM.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_enter_bottom");
        } else if (FlowConstants.FlowAnimation.TOP.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_enter_top");
        } else if (FlowConstants.FlowAnimation.NONE.value == animValue) {
            return super.getEnterAnimation();
        } else {
            return super.getEnterAnimation();
        }
    }

    @Override
    protected int getExitAnimation() {
        // Mirrors getEnterAnimation with the exit styles; BaseDialogFragment uses this value only
        // when the enter style is non-zero.
        Bundle arguments = getArguments();
        int animValue = FlowConstants.FlowAnimation.DEFAULT.value;
        if (arguments != null) {
            animValue = arguments.getInt("flow_animation", FlowConstants.FlowAnimation.DEFAULT.value);
        }
        if (FlowConstants.FlowAnimation.DEFAULT.value == animValue) {
            return super.getExitAnimation();
        } else if (FlowConstants.FlowAnimation.RIGHT.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_exit_right");
        } else if (FlowConstants.FlowAnimation.LEFT.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_exit_left");
        } else if (FlowConstants.FlowAnimation.BOTTOM.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_exit_bottom");
        } else if (FlowConstants.FlowAnimation.TOP.value == animValue) {
            return ResourceHelper.getInstance().getResourceId("style", "lg_style_dialog_animation_exit_top");
        } else if (FlowConstants.FlowAnimation.NONE.value == animValue) {
            return super.getExitAnimation();
        } else {
            return super.getExitAnimation();
        }

    }


    @Override
    protected int getSoftInputMode() {
        Bundle arguments = getArguments();
        // The key is checked first, so a missing entry keeps the base -1 and leaves the window's
        // mode unchanged.
        if (arguments != null && arguments.containsKey("bundle_window_soft_input_mode")) {
            return arguments.getInt("bundle_window_soft_input_mode", super.getSoftInputMode());
        }
        return super.getSoftInputMode();
    }

    @Override
    protected boolean isTransparentBackground() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean("bundle_transparent_background", super.isTransparentBackground());
        }
        return super.isTransparentBackground();
    }

    @Override
    protected boolean isDismissOnBack() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // bundle_cancelable controls only back-key dismissal; the dialog itself is always set
            // non-cancelable.
            return arguments.getBoolean("bundle_cancelable", super.isDismissOnBack());
        }
        return super.isDismissOnBack();
    }

    /**
     * 切换到新的Fragment，fromView为空时直接替换内容
     */
    public void showFragment(BaseFragment fromView, BaseFragment toView) {
        commitFragment(fromView, toView, true);
    }


    /**
     * With a null source, the container's content is replaced without custom animations or a back
     * stack entry. Otherwise toFragment is added on top with the slide animations, tagged with its
     * simple class name and put on the back stack, so popBackStack brings back the hidden source;
     * animate only decides whether the source is hidden.
     */
    private void commitFragment(BaseFragment fromFragment, BaseFragment toFragment, boolean animate) {
        if (toFragment == null) {
            return;
        }
        // Set before the commit, so the fragment can navigate as soon as its lifecycle starts.
        toFragment.setParentDialog(MainDialog.this);
        if (fromFragment == null) {
            // Both paths commit with state loss allowed, so a transaction made after the host
            // saved its state does not throw.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(ResourceHelper.getInstance().getResourceId("id", "id_lg_main_dialog_content"), toFragment, toFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            String name = toFragment.getClass().getSimpleName();
            FragmentTransaction transaction = createSlideTransaction();
            if (animate) {
                transaction.hide(fromFragment);
            }
            transaction.add(ResourceHelper.getInstance().getResourceId("id", "id_lg_main_dialog_content"), toFragment, name)
                    .addToBackStack(null).commitAllowingStateLoss();
        }

    }

    /**
     * 关闭当前的Fragment，根据Fragment数量判断是否关闭整个MainDialog
     */
    public void popOrDismiss() {
        // Counts every child fragment; when one or none remains, the dialog is dismissed instead
        // of popped.
        if (getFragmentStack().size() > 1) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }

    /**
     * The enter, exit, pop-enter and pop-exit ids map to the slide animators that
     * BaseFragment.onCreateAnimator builds in code.
     */
    private FragmentTransaction createSlideTransaction() {
        return getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_in_right"),
                        ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_out_left"),
                        ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_in_left"),
                        ResourceHelper.getInstance().getResourceId("animator", "lg_animator_slide_out_right")
                );
    }

    /**
     * A reused bundle that getFragmentStack fills with an index before each lookup.
     */
    private final Bundle fragmentKeyBundle = new Bundle();

    private List<Fragment> getFragmentStack() {
        List<Fragment> fragments = new ArrayList<>();
        try {
            FragmentManager manager = getChildFragmentManager();

            // Before API 26 this FragmentManager has no getFragments, so indices 0, 1, 2 and so on
            // are passed to getFragment until one yields null or throws.
            if (Build.VERSION.SDK_INT < 26) {
                for (int i = 0; ; i++) {
                    fragmentKeyBundle.putInt("key", i);
                    Fragment fragment = null;
                    try {
                        fragment = manager.getFragment(fragmentKeyBundle, "key");
                    } catch (Exception ignore) {
                    }
                    if (fragment == null) {
                        break;
                    }
                    fragments.add(fragment);
                }
            } else {
                List<Fragment> allFragments = manager.getFragments();
                fragments.addAll(allFragments);
            }
        } catch (Throwable ignore) {
        }
        // After any failure, whatever was collected is returned, possibly an empty list, which
        // popOrDismiss treats as a last page and dismisses.
        return fragments;
    }
}
