/*
 * Builds a fragment of a given class by reflection and attaches a Bundle of string arguments
 * gathered through chained putArg calls; a repeated key keeps the last value.
 */
package com.ss.union.login.sdk.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Makes a fragment of a class with its arguments.
 */
public class FragmentBuilder<T extends Fragment> {
    private final Class<T> type;
    private final Bundle args = new Bundle();

    private FragmentBuilder(Class<T> type) {
        this.type = type;
    }

    public static <T extends Fragment> FragmentBuilder<T> newBuilder(Class<T> type) {
        return new FragmentBuilder<>(type);
    }

    public FragmentBuilder<T> putArg(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public T build() {
        try {
            // newInstance needs an accessible no-argument constructor; any failure, such as an
            // abstract class, becomes an IllegalStateException naming the class.
            T fragment = type.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("can not create " + type.getName(), e);
        }
    }
}
