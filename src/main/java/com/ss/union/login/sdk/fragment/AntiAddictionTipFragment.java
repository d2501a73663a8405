/*
 * Shows one notice, whose text resource name is built from the "type" argument, and finishes the
 * whole activity when the confirm button is tapped.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ActivityBackHelper;

/**
 * The anti-addiction notice of types 201 to 206 (curfew, time used up, visitor limit); it only
 * closes through its button.
 */
public class AntiAddictionTipFragment extends AbsMobileFragment implements ActivityBackHelper.OnBackPressListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_anti_addiction_tip"), container, false);
        // This is the launch type that MobileActivity put into the arguments, so type 205 reads
        // the string lg_anti_addiction_tip_205.
        int type = getArguments().getInt("type");
        ((TextView) view.findViewById(id("lg_anti_addiction_tip_content")))
                .setText(ResourceHelper.getInstance().getString("lg_anti_addiction_tip_" + type));
        view.findViewById(id("lg_anti_addiction_tip_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity, rather than removing the page, closes the SDK screen
                // completely.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells MobileActivity the press is handled, so back does nothing on this
        // page.
        return true;
    }

    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }
}
