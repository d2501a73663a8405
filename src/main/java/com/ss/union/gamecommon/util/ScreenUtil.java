/*
 * Converts a float dp value to px through AppUtil.dp2px.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.sdk.article.base.util.AppUtil;

public class ScreenUtil {
    public static int dp2px(Context context, float dip) {
        return AppUtil.dp2px(context, dip);
    }
}
