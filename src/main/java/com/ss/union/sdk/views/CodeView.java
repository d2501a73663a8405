/*
 * Draws one cell of a verification-code input. setStyle rebuilds a 60 dp square container that
 * holds a centered TextView and a thin cursor view to the right of the text, then resets the cell.
 * The cell has three looks: reset shows a gray background, empty text and a hidden cursor.
 * activate shows yellow, empty text and an optional blinking cursor, and setText shows yellow with
 * the text and no cursor. setStyle must run before activate, which reads the style without a null
 * check. A looping ValueAnimator drives the blink and is canceled whenever the cursor is hidden
 * and on detach.
 */
package com.ss.union.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * 手机验证码滴答滴答的自定义View
 */
public class CodeView extends RelativeLayout {

    private TextView textView;
    private View cursorView;
    private RelativeLayout container;

    private CodeViewStyle style;

    private ValueAnimator cursorAnimator;

    public CodeView(Context context) {
        this(context , null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCursorAnimator();
    }

    /**
     * The animator is built once in the constructor and reused across setStyle calls. Its listener
     * reads cursorView and style when it runs, so it must only be started after setStyle.
     */
    private void initCursorAnimator() {
        // With linear timing and reverse repeat, the animated fraction runs from 0 to 1 and back
        // over 600 ms each way. The cursor therefore alternates about 600 ms shown (fraction at or
        // above half) with 600 ms transparent.
        cursorAnimator = ValueAnimator.ofFloat(1.0f, 0);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //设置动画重复模式：反向执行
        cursorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        //设置动画执行时间：600ms
        cursorAnimator.setDuration(600);
        //设置插值器：线性变化
        cursorAnimator.setInterpolator(new LinearInterpolator());
        //在动画执行过程中,不断回调此方法，切换光标颜色实现闪烁
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() < 0.5) {
                    cursorView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    cursorView.setBackgroundColor(style.cursorColor);
                }
            }
        });
    }


    /**
     * 根据样式读取配置内容去绘制
     *
     * @param style 全局样式
     */
    public void setStyle(CodeViewStyle style) {
        if (style == null) {
            return;
        }

        // Clearing the old children lets setStyle be called again without stacking a second
        // container.
        removeAllViews();
        this.style = style;

        container = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(dpToPx(60f), dpToPx(60f));
        container.setLayoutParams(params);
        container.setBackgroundResource(ResourceHelper.getInstance().getResourceId("drawable", "lg_code_view_gray"));
        addView(container);

        textView = new TextView(getContext());
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tvParams.addRule(CENTER_HORIZONTAL, TRUE);
        textView.setTextColor(style.textColor);
        // setTextSize with a plain number uses sp units, so the default 17 means 17 sp.
        textView.setTextSize(style.textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        textView.setId(ResourceHelper.getInstance().getResourceId("id", "lg_cv_text_id"));
        textView.setInputType(style.inputType);

        container.addView(textView, tvParams);

        cursorView = new View(getContext());
        LayoutParams cursorParams = new LayoutParams(dpToPx(1.5f), LayoutParams.MATCH_PARENT);
        // The rule points at the same resource id that was set on textView, which keeps the cursor
        // just right of the text as the text grows.
        cursorParams.addRule(RIGHT_OF, ResourceHelper.getInstance().getResourceId("id", "lg_cv_text_id"));
        // The 12 dp margins leave the cursor 36 dp tall inside the 60 dp cell.
        cursorParams.bottomMargin = dpToPx(12);
        cursorParams.topMargin = dpToPx(12);
        cursorView.setBackgroundColor(style.cursorColor);

        container.addView(cursorView, cursorParams);

        // 重置状态
        resetState();
    }

    public void activate() {
        // If showCursor is false, the cursor keeps whatever visibility and animation the previous
        // reset or setText left it with.
        if (style.showCursor) {
            // 显示光标
            if (cursorView != null) {
                cursorView.setVisibility(View.VISIBLE);
                setCursorFlicker(style.cursorFlicker);
            }
        }

        if (textView != null) {
            // 清空字符
            textView.setText("");
        }

        if (container != null) {
            container.setBackgroundResource(ResourceHelper.getInstance().getResourceId("drawable", "lg_code_view_yellow"));
        }
    }

    /**
     * Returns an empty string before setStyle has built the TextView.
     */
    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        }
        return "";
    }

    public void setText(String str) {
        if (textView != null) {
            textView.setText(str);
        }

        if (container != null) {
            container.setBackgroundResource(ResourceHelper.getInstance().getResourceId("drawable", "lg_code_view_yellow"));
        }

        if (cursorView != null) {
            cursorView.setVisibility(GONE);
            setCursorFlicker(false);
        }
    }

    public void reset() {
        resetState();
    }

    @SuppressWarnings("WeakerAccess")
    public void resetState() {
        if (textView != null) {
            // 重置字符
            textView.setText("");
        }

        if (container != null) {
            container.setBackgroundResource(ResourceHelper.getInstance().getResourceId("drawable", "lg_code_view_gray"));
        }

        if (cursorView != null) {
            // 重置光标
            cursorView.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }


    /**
     * CodeView 的样式
     */
    @SuppressWarnings("unused")
    public static class CodeViewStyle {

        private boolean showCursor = true;

        private boolean cursorFlicker;

        private int cursorColor = Color.rgb(51, 119, 255);

        private int textSize = 17;

        /**
         * The default has alpha 0, so the text stays invisible unless a color is set.
         */
        private int textColor = Color.argb(0, 0, 0, 0);

        private int backgroundColor = Color.rgb(237, 237, 240);

        private int highlightColor = Color.rgb(51, 119, 255);

        private int errorColor = Color.rgb(255, 91, 76);

        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

        public CodeViewStyle setShowCursor(boolean show) {
            this.showCursor = show;
            return this;
        }

        public CodeViewStyle setCursorFlickerEnabled(boolean flicker) {
            this.cursorFlicker = flicker;
            return this;
        }

        public CodeViewStyle setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public CodeViewStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public CodeViewStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CodeViewStyle setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public CodeViewStyle setHighlightColor(int color) {
            this.highlightColor = color;
            return this;
        }

        public CodeViewStyle setInputType(int type) {
            this.inputType = type;
            return this;
        }

        public CodeViewStyle setErrorColor(int color) {
            this.errorColor = color;
            return this;
        }
    }

    private int dpToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating: 1.5 dp at density 3.0 is 4.5,
        // plus 0.5 gives 5 px, and 60 dp at density 2.0 gives 120 px.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 设置光标闪烁
     *
     * @param flicker 是否闪烁
     */
    private void setCursorFlicker(boolean flicker) {
        if (flicker) {
            cursorAnimator.start();
        } else {
            // cancel leaves the last color the listener set, so each caller also hides the cursor
            // view when stopping the blink.
            cursorAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An INFINITE repeat never ends by itself, so it is stopped here once the view leaves the
        // window.
        cursorAnimator.cancel();
    }
}
