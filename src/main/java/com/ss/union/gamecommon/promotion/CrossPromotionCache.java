/*
 * Stores the last cross-promotion reply text in the "lg_cross_promotion" preferences under
 * "cross_promotion", replacing any earlier one; apply writes it in the background.
 */
package com.ss.union.gamecommon.promotion;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;

/**
 * Keeps the last cross-promotion reply.
 */
public class CrossPromotionCache {
    public static void save(String response) {
        AppContext.getContext().getSharedPreferences("lg_cross_promotion", Context.MODE_PRIVATE)
                .edit().putString("cross_promotion", response).apply();
    }
}
