/*
 * Reformats the whole text after every edit. afterTextChanged strips the spaces and regroups the
 * digits by formatStyle. If the result differs, it writes it back with the cursor at the end. The
 * formatting flag stops that write-back from reformatting itself.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number input that groups the digits as it is typed; the style gives the size of each
 * group, "344" by default (138 0013 8000).
 */
public class LGFormattedEditText extends EditText {
    private String formatStyle = "344";
    private boolean formatting;

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag makes that nested call return
                // at once.
                if (formatting) {
                    return;
                }
                String formatted = format(getRealText());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    setText(formatted);
                    setSelection(formatted.length());
                    formatting = false;
                }
            }
        });
    }

    public void setFormatStyle(String style) {
        formatStyle = style;
        // Writing the unspaced text triggers the watcher, which regroups it with the new style.
        setText(getRealText());
    }

    /** The digits without the group spaces. */
    public String getRealText() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    /**
     * Each style character is a group length ('3' gives 3). For 13800138000 and "344" the groups
     * are 138, then 0013, then 8000. Digits beyond the style's total are added to the last group
     * with no space, so 12 digits give 138 0013 80001.
     */
    private String format(String digits) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < formatStyle.length() && pos < digits.length(); i++) {
            int size = formatStyle.charAt(i) - '0';
            int end = Math.min(digits.length(), pos + size);
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(digits, pos, end);
            pos = end;
        }
        if (pos < digits.length()) {
            sb.append(digits.substring(pos));
        }
        return sb.toString();
    }
}
