package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.gamecommon.app.AppActivityManager;
import com.ss.union.sdk.base.AppContext;

public class AppContextUtil {
    /** Keeps the app context and starts tracking the activity in front. */
    public static void init(Context context) {
        // The context is stored before activity tracking is registered.
        AppContext.init(context);
        AppActivityManager.getInstance().register(context);
    }
}
