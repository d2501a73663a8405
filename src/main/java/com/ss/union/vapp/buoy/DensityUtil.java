/*
 * Converts dp to pixels using the application context from AppContext.
 */
package com.ss.union.vapp.buoy;

import com.ss.union.gamecommon.util.ScreenUtil;
import com.ss.union.sdk.base.AppContext;

class DensityUtil {
    static int dp2px(int dip) {
        return ScreenUtil.dp2px(AppContext.getContext(), dip);
    }
}
