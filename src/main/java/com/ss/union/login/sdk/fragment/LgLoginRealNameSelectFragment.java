/*
 * A two-button choice page for a visitor. Verify opens the real-name page with this page's
 * arguments, so keys such as user and from_login reach it. The other button opens the phone login
 * page in login mode.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;

/**
 * For a visitor: verify the real name now, or log in with another account.
 */
public class LgLoginRealNameSelectFragment extends AbsMobileFragment {

    public static LgLoginRealNameSelectFragment newInstance(Bundle args) {
        LgLoginRealNameSelectFragment fragment = new LgLoginRealNameSelectFragment();
        // Copies the Bundle and never leaves it null, so the caller's Bundle is untouched and
        // getArguments() below always returns one.
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_real_name_select"), container, false);
        view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_real_name_select_verify")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LGRealNameAuthFragment.newInstance copies these arguments again, so that page's
                // changes stay on its own Bundle.
                replaceFragment(LGRealNameAuthFragment.newInstance(getArguments()));
            }
        });
        view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_real_name_select_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only action_type is passed, so none of this page's arguments reach the login
                // page.
                openFragment(NormalLoginFragment.newInstance("action_type_login"));
            }
        });
        return view;
    }
}
