/*
 * Stand-in for the account SDK's registry of host hooks.
 */
package com.ss.android.a;

public class c {
    private static com.ss.android.a_2 hooks;

    public static void a(com.ss.android.a_2 hostHooks) {
        hooks = hostHooks;
    }

    public static com.ss.android.a_2 a() {
        return hooks;
    }
}
