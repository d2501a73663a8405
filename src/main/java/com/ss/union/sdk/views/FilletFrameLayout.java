/*
 * Clips its children, on every draw pass, to a rectangle the size of the measured layout with 6 dp
 * rounded corners.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.DensityUtils;

/**
 * 自定义圆角 FrameLayout
 */
public class FilletFrameLayout extends FrameLayout {

    public FilletFrameLayout(Context context) {
        super(context);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
            DensityUtils.dip2px(getContext(), 6f), DensityUtils.dip2px(getContext(), 6f), Path.Direction.CW);
        // For Android 8.0+ targets, the one-argument clipPath intersects with the current clip;
        // the other branch replaces the clip and ignores any clip already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            canvas.clipPath(path);
        }
        else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        // The clip is set before the children draw; the layout's own background is drawn earlier
        // in draw and is not clipped.
        super.dispatchDraw(canvas);
    }
}
