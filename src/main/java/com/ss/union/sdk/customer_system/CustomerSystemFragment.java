/*
 * Shows the customer-service web page inside an SDK dialog page. loadContent takes the fixed
 * customer-service URL, adds the player's identity fields as query parameters and loads the result
 * into the WebView found in initView. The close button ends the page.
 */
package com.ss.union.sdk.customer_system;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;

import java.util.Map;

/**
 * The customer-service page, a web page of the backend for the current player.
 */
public class CustomerSystemFragment extends BaseFragment {
    private WebView webView;

    public static CustomerSystemFragment newInstance(Bundle args) {
        CustomerSystemFragment fragment = new CustomerSystemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_customer_system");
    }

    @Override
    protected void initView() {
        webView = findViewByName("lg_customer_system_web");
        // A plain WebViewClient makes links followed inside the page load in this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewByName("lg_customer_system_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
    }

    @Override
    protected void loadContent() {
        // buildUpon keeps any query the base URL already has, and the identity fields are appended
        // after it, each value encoded by appendQueryParameter.
        android.net.Uri.Builder url = android.net.Uri.parse(LoginUrls.CUSTOMER_SERVICE_URL).buildUpon();
        for (Map.Entry<String, String> entry : FeedbackApi.identity().entrySet()) {
            // An identity field whose value is null is left out of the URL entirely.
            if (entry.getValue() != null) {
                url.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        webView.loadUrl(url.build().toString());
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
