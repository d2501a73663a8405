package com.ss.union.login.sdk.login.normal.impl;

import android.support.v4.app.Fragment;

/**
 * The phone-number page of the switch flow.
 */
public class NormalSwitchFragment {
    public static Fragment createFragment() {
        return NormalLoginFragment.newInstance("action_type_switch");
    }
}
