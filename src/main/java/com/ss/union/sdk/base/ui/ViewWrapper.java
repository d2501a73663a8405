/*
 * A fluent wrapper around one View for setting text, a click listener and underline, where each
 * setter returns the wrapper for chaining. Text operations act only when the view is a TextView
 * and are skipped without error otherwise.
 */
package com.ss.union.sdk.base.ui;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

public class ViewWrapper {

    private View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public ViewWrapper setText(String text) {
        if (view instanceof TextView) {
            TextView tv = (TextView) this.view;
            ((TextView) view).setText(text);
        }
        return this;
    }

    /**
     * The text is resolved through the view's context and then passes through setText, so views
     * that are not TextViews ignore it as well.
     */
    public ViewWrapper setTextResource(int resId) {
        return setText(view.getContext().getString(resId));
    }

    public ViewWrapper setTextByName(String resId) {
        return setTextResource(ResourceHelper.getInstance().getResourceId("string", resId));
    }

    public ViewWrapper setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public ViewWrapper underline() {
        if (view instanceof TextView) {
            TextView tv = (TextView) this.view;
            // setFlags replaces all paint flags with the underline flag alone, which is why
            // anti-aliasing is switched back on right after.
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
        }
        return this;
    }

    public <T extends View> T getView() {
        // Unchecked cast; the type is not verified until the caller uses the result.
        return (T) view;
    }
}
