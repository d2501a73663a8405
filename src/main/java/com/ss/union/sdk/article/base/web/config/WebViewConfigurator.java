/*
 * Applies fixed WebView settings only when enabled. with ignores its context and returns a new
 * configurator that is disabled by default.
 */
package com.ss.union.sdk.article.base.web.config;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView settings of the SDK browser: DOM storage, wide view port and zoom.
 */
public class WebViewConfigurator {
    private boolean enabled;

    public static WebViewConfigurator with(Context context) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        // Without setEnabled(true), or with no view, the settings are left as they were.
        if (!enabled || webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide view port, this lays the page out to the screen width; the
        // built-in zoom controls stay off.
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
    }
}
