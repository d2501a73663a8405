package com.ss.union.gamecommon.util;

import android.content.Context;

/** Another name of ToastUtils. */
public class ToastUtil extends ToastUtils {
    public static void show(Context context, String text) {
        showToast(context, text);
    }
}
