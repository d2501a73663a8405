/*
 * A verification-code entry widget that draws each character in its own box while a single
 * EditText underneath receives the typing. applyStyle must run before any other use: it sets the
 * length, creates the input, then lays a row of CodeView boxes over it. updateCodeViews mirrors
 * each text change in the input into the boxes. The registered listeners hear when typing starts,
 * when the code reaches full length, when the Done action is pressed, and when the input is tapped
 * or focused.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

import java.lang.reflect.Field;

public class VerifyCodeEditText extends RelativeLayout {

    private LinearLayout codeContainer;
    /**
     * Created by initCodeViews with exactly codeLength entries; it stays null until applyStyle
     * runs, so methods that index it need a style applied first.
     */
    private CodeView[] codeViews;
    private Context context;

    /**
     * Overwritten from the style in applyStyle; it bounds the input's length filter, the number of
     * boxes and every loop over the boxes.
     */
    private int codeLength = 4;

    private TextFinishListener textFinishListener;
    private KeyboardShowListener keyboardShowListener;
    private InputCompleteListener inputCompleteListener;
    private TextEditorStartListener textEditorStartListener;

    private EditText input;

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setOnTextEditorStartListener(TextEditorStartListener listener) {
            textEditorStartListener = listener;
    }

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts dip to pixels, rounding to the nearest value: 10 dip at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    private static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Order matters here: codeLength is copied before initInput builds the length filter, and the
     * input exists before initCodeViews reads its text. Calling this again adds another input and
     * another box row instead of replacing them.
     */
    public void applyStyle(VerifyCodeStyle style) {
        this.codeLength = style.codeLength;
        initInput(style.containerColor,style.textSize);
        initCodeViews(style);
    }

    private void initInput(int color, int textSize) {
        input = new EditText(context);
        input.setId(ResourceHelper.getInstance().getResourceId("id","lg_input_verify_code_edit_text"));
        Class<TextView> textView = TextView.class;
        Field field = null;
        try {
            // Points the TextView's private cursor drawable field at the resource by reflection;
            // if the field is absent or inaccessible, the exception is printed and the default
            // cursor stays.
            field = textView.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(input, ResourceHelper.getInstance().getResourceId("drawable","lg_verify_code_cursor_bg"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        input.setCursorVisible(false);
        input.setBackgroundColor(color);
        // A text size of zero keeps the input from drawing the digits itself; the boxes show them
        // instead.
        input.setTextSize(0);
        // The code is digits only, so the number pad opens.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at codeLength characters, so the box loop never meets more text than there
        // are boxes.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.codeLength)});
        input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Moves the caret to the end before each edit, so typing and deleting act at the
                // tail, matching the left-to-right boxes. The start listener fires whenever the
                // text is empty just before a change, normally on the first digit.
                Editable etable = input.getText();
                Selection.setSelection(etable, etable.length());
                if (etable.length() == 0 && textEditorStartListener != null) {
                    textEditorStartListener.onTextEditorStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCodeViews(s);

                // With codeLength 4, the fourth digit calls the finish listener with the trimmed
                // text; deleting and retyping the last digit calls it again.
                if (s.length() == codeLength && textFinishListener != null) {
                    textFinishListener.onTextFinish(s.toString().trim());
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && inputCompleteListener != null) {
                    inputCompleteListener.onInputComplete(v.getText().toString());
                    // Consumes the Done action only when a listener is set; returning false
                    // otherwise leaves the default handling in place.
                    return true;
                }
                return false;
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        // Added before the code row, so the full-size row added later is drawn over it.
        addView(input, params);
        input.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                input.setCursorVisible(true);
                // Shows the caret on long press; returning false keeps the default long-press
                // handling.
                return false;
            }
        });
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardShowListener != null) {
                    keyboardShowListener.onKeyboardWillShow();
                }

                input.setCursorVisible(false);
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (keyboardShowListener != null && hasFocus) {
                    keyboardShowListener.onKeyboardWillShow();
                }
            }
        });
    }

    private void initCodeViews(VerifyCodeStyle style) {

        codeContainer = new LinearLayout(context);
        codeContainer.setBackgroundColor(style.containerColor);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        codeContainer.setLayoutParams(params);
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(codeContainer);

        codeViews = new CodeView[codeLength];
        CodeView.CodeViewStyle viewStyles = new CodeView.CodeViewStyle()
                .setHighlightColor(style.selectedColor)
                .setCursorColor(style.focusColor)
                .setBackgroundColor(style.backgroundColor)
                .setShowCursor(style.cursorVisible)
                .setTextColor(style.textColor)
                .setTextSize(style.textSize)
                .setErrorColor(style.errorColor);
        // Width 0 with weight 1 gives every box an equal share of the width left after the
        // spacers.
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        codeParams.weight = 1;
        codeParams.gravity = 0x11;
        // A spacer goes only between neighbours, so 4 boxes get 3 spacers; the default spacing of
        // 0 gives them zero width. Every spacer shares this one params object.
        LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(dipToPx(context, style.spacing), ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < codeViews.length; i++) {
            codeViews[i] = new CodeView(context);
            codeViews[i].setStyle(viewStyles);
            codeContainer.addView(codeViews[i], codeParams);
            if (i < codeViews.length - 1) {
                View divideView = new View(context);
                divideView.setBackgroundColor(Color.TRANSPARENT);
                codeContainer.addView(divideView, divideParams);
            }
        }

        // Syncs the boxes with the input's current text, which is empty right after creation, so
        // the first box is activated.
        updateCodeViews(input.getText());
    }

    public void clearCode() {
        // Clearing the text also runs the text watcher; the loop below then resets every box and
        // activates the first one directly.
        input.setText("");
        for (int i = 0; i < codeLength; i++) {
            codeViews[i].resetState();
            if (i == 0) {
                codeViews[i].activate();
            }
        }
    }

    public void setOnTextFinishListener(TextFinishListener listener) {
        textFinishListener = listener;
    }

    public void setOnKeyboardWillShowListener(KeyboardShowListener listener) {
        keyboardShowListener = listener;
    }

    public void setOnInputCompleteListener(InputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    /**
     * Boxes below the text length get their characters, the box at the text length is activated,
     * and later boxes are reset. For codeLength 4 and text "12", boxes 0 and 1 show 1 and 2, box 2
     * is activated and box 3 is reset; with four digits, no box is activated. Empty text resets
     * all boxes and activates box 0.
     */
    public void updateCodeViews(Editable text) {

        final int editTextLength = text.length();
        if (editTextLength > 0) {
            int textLength = text.length();
            for (int i = 0; i < codeLength; i++) {
                if (i < textLength) {
                    char codeItemChar = text.charAt(i);
                    codeViews[i].setText(String.valueOf(codeItemChar));
                } else {
                    if (i == textLength) {
                        codeViews[i].activate();
                    } else {
                        codeViews[i].resetState();
                    }
                }
            }
        } else {
            for (int i = 0; i < codeLength; i++) {
                codeViews[i].resetState();
                if (i == 0) {
                    codeViews[i].activate();
                }
            }
        }
    }

    /**
     * Returns the trimmed input text, or an empty string before applyStyle has created the input.
     */
    public String getVerifyCodeText() {
        if (input != null) {
            return input.getText().toString().trim();
        }
        return "";
    }

    public void requestInputFocus() {
        if (input == null) {
            return;
        }
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The context must be an Activity for this cast. When the height check already reports an
        // open keyboard, no toggle is posted.
        if (KeyboardUtils.isKeyboardShowing((Activity) getContext())) {
            return;
        }
        // After a 500 ms delay, the keyboard is toggled through the view's context.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.toggleKeyboard(getContext());
            }
        }, 500);

    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    /**
     * Receives the trimmed code each time the text reaches codeLength characters.
     */
    public interface TextFinishListener {
        void onTextFinish(String code);
    }

    /**
     * Called when the input is tapped or gains focus.
     */
    public interface KeyboardShowListener {
        void onKeyboardWillShow();
    }

    /**
     * Receives the untrimmed input text when the Done editor action is pressed.
     */
    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    public interface TextEditorStartListener {
        void onTextEditorStart();
    }

    /**
     * Chainable style settings read by applyStyle. Selected, focus, background, text and error
     * colors, cursor visibility and text size pass to every CodeView. containerColor paints both
     * the input and the box row, and spacing sets the spacer width in dip.
     */
    public static class VerifyCodeStyle {
        private boolean cursorVisible = true;
        private boolean underlined;

        private int selectedColor = Color.rgb(0x33, 0x77, 0xff);
        private int gravity = Gravity.CENTER;
        private int textColor = Color.rgb(0x14, 0x1F, 0x33);
        private int backgroundColor = Color.rgb(0xED, 0xED, 0xF0);
        private int focusColor = Color.rgb(0x33, 0x77, 0xff);
        private int errorColor= Color.rgb(0xFF, 0x5B, 0x4C);

        private int spacing;
        private int codeLength = 4;
        private int containerColor = Color.TRANSPARENT;
        private int textSize = 18;

        public VerifyCodeStyle setCursorVisible(boolean cursorVisible) {
            this.cursorVisible = cursorVisible;
            return this;
        }

        public VerifyCodeStyle setUnderlined(boolean underlined) {
            this.underlined = underlined;
            return this;
        }

        public VerifyCodeStyle setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public VerifyCodeStyle setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public VerifyCodeStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public VerifyCodeStyle setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public VerifyCodeStyle setFocusColor(int focusColor) {
            this.focusColor = focusColor;
            return this;
        }

        public VerifyCodeStyle setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Sets both the number of boxes and the input's maximum length; 0 gives no boxes and
         * accepts no text.
         */
        public VerifyCodeStyle setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public VerifyCodeStyle setContainerColor(int containerColor) {
            this.containerColor = containerColor;
            return this;
        }

        public VerifyCodeStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public VerifyCodeStyle setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }
}
