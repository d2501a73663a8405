package com.ss.union.sdk.common;

import android.content.Context;

/**
 * What holds the SDK's context: the initializer gives it to AppData.
 */
public interface AppContext {
    Context getContext();
}
