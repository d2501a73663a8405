/*
 * Resolves resource ids by type and name in the package of the context AppContext holds, through
 * one shared instance. A name with no match gives id 0.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;

/**
 * Finds the SDK's resources by type and name in the host app's resources.
 */
public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return AppContext.getContext();
    }

    public int getIdentifier(String type, String name) {
        Context context = context();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }

    /** A layout of that name, else a view id. */
    public int getResourceId(String name) {
        int id = getIdentifier("layout", name);
        // Tries a layout first and falls back to a view id, so when a layout and an id share a
        // name, the layout wins.
        return id != 0 ? id : getIdentifier("id", name);
    }

    public int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    public int getDrawableId(String name) {
        return getIdentifier("drawable", name);
    }

    public String getString(String name) {
        // A missing string name passes id 0, which getString rejects with
        // Resources.NotFoundException.
        return context().getString(getIdentifier("string", name));
    }
}
