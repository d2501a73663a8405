/*
 * Builds a SpannableString from the given text and colours chosen ranges through chained setColor
 * calls.
 */
package com.ss.union.gamecommon.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableBuilder {
    private final SpannableString text;

    private SpannableBuilder(CharSequence text) {
        this.text = new SpannableString(text);
    }

    public static SpannableBuilder create(CharSequence text) {
        return new SpannableBuilder(text);
    }

    public SpannableBuilder setColor(int color, int start, int end) {
        // start and end must lie within the text. With EXCLUSIVE_EXCLUSIVE, text later inserted at
        // either edge stays uncoloured.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
