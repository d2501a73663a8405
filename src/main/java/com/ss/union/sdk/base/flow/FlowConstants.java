/*
 * Collects a flow type and options into a Bundle through chained setters. show then creates a
 * MainDialog with a copy of that Bundle and the callback, and shows it under one fixed tag. Unless
 * the builder is stacked, a MainDialog already under that tag is dismissed first.
 */
package com.ss.union.sdk.base.flow;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.ss.union.sdk.base.dialog.MainDialog;

import java.util.ArrayList;

/**
 * Builds the SDK's dialog: the page it opens (flow type), its animation, extras and callback.
 */
public class FlowConstants {
    private static final String TAG = "lg_main_dialog";

    /**
     * Each constant holds the int code that setAnimation writes under flow_animation.
     */
    public enum FlowAnimation {
        DEFAULT(0), NONE(1), RIGHT(2), LEFT(3), BOTTOM(4), TOP(5);

        public final int value;

        FlowAnimation(int value) {
            this.value = value;
        }
    }

    private final Bundle arguments = new Bundle();
    private Object callback;
    /**
     * False by default, so show replaces an SDK dialog that is already open.
     */
    private boolean stacked;

    public FlowConstants(int flowType) {
        arguments.putInt("flow_type", flowType);
    }

    public FlowConstants setAnimation(FlowAnimation animation) {
        arguments.putInt("flow_animation", animation.value);
        return this;
    }

    /** The window resizes for the keyboard. */
    public FlowConstants adjustForInput() {
        arguments.putInt("bundle_window_soft_input_mode", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return this;
    }

    public FlowConstants putExtra(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public FlowConstants putExtra(String key, boolean value) {
        arguments.putBoolean(key, value);
        return this;
    }

    public FlowConstants putExtra(String key, int value) {
        arguments.putInt(key, value);
        return this;
    }

    public FlowConstants putExtra(String key, ArrayList<String> value) {
        arguments.putStringArrayList(key, value);
        return this;
    }

    public FlowConstants setCallback(Object callback) {
        this.callback = callback;
        return this;
    }

    /** Back does not close the dialog. */
    public FlowConstants disableOutsideCancel() {
        arguments.putBoolean("bundle_cancelable", false);
        return this;
    }

    /** Opens over an SDK dialog that is already up instead of replacing it. */
    public FlowConstants setStacked(boolean stacked) {
        this.stacked = stacked;
        return this;
    }

    /** Adds the bundle's entries to the arguments already set. */
    public FlowConstants setArguments(Bundle bundle) {
        if (bundle != null) {
            // putAll overwrites keys that are already set; a bundle holding flow_type replaces the
            // type given to the constructor.
            arguments.putAll(bundle);
        }
        return this;
    }

    public MainDialog show(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (!stacked) {
            // Finds the dialog an earlier show added under the same tag.
            android.app.Fragment old = manager.findFragmentByTag(TAG);
            if (old instanceof MainDialog) {
                ((MainDialog) old).dismiss();
            }
        }
        MainDialog dialog = new MainDialog();
        // A copy, so later calls on this builder do not change a dialog that is already shown.
        dialog.setArguments(new Bundle(arguments));
        dialog.setFlowParam(callback);
        dialog.show(manager, TAG);
        // Runs the show transaction at once, so the dialog is added before it is returned and a
        // following show can find it by tag.
        manager.executePendingTransactions();
        return dialog;
    }
}
