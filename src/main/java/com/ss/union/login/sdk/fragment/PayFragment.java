/*
 * Shows the order text from the tag argument, and on confirm passes the message argument to
 * BillingService.pay. The code and message from its callback go straight into finish. Close and
 * Back both end with -1004 and the cancel text. finish returns the result as result_pay with
 * pay_way and always sets RESULT_OK, leaving error_code to tell the outcome.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.ResourceHelper;

/**
 * The pay screen for an order the backend created: it hands the order to the payment service and
 * returns the outcome as "result_pay" (code 0 when paid).
 */
public class PayFragment extends AbsMobileFragment implements ActivityBackHelper.OnBackPressListener {
    /** The way the order is paid, returned as pay_way. */
    private static final int PAY_WAY = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_pay"), container, false);
        ((TextView) view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_pay_info")))
                .setText(getArguments().getString("tag"));
        view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_pay_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service's code is returned unchanged, and the page adds no check of its own.
                billing.BillingService.pay(getActivity(), getArguments().getString("message"), new billing.BillingService.Callback() {
                    @Override
                    public void onResult(int code, String message) {
                        finish(code, message);
                    }
                });
            }
        });
        view.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through onBackPressed, so both paths return the same cancel result.
                onBackPressed();
            }
        });
        return view;
    }

    /** Back cancels the payment, as the close button does. */
    @Override
    public boolean onBackPressed() {
        finish(-1004, ResourceHelper.getInstance().getString("lg_pay_cancel"));
        return true;
    }

    private void finish(int code, String message) {
        Activity activity = getActivity();
        // A result that comes after the page left its activity is dropped, since there is no
        // activity to finish.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", "result_pay");
        intent.putExtra("error_code", code);
        intent.putExtra("error_msg", message);
        // pay_way is the same constant on every path, cancel included.
        intent.putExtra("pay_way", PAY_WAY);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
