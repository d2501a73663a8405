/*
 * Shows a web page inside a fragment, with a title bar, a progress bar and an error panel that has
 * a reload button. onCreateView binds the views by resource name, and onActivityCreated reads the
 * URL and title from the arguments, configures the WebView and starts the load. The inner
 * WebClient and ChromeClient then drive the panel, progress bar and title as the page loads. The
 * reloading and loadError flags are shared by the reload button, showError and the page callbacks,
 * so a fresh navigation clears the error panel but a reload keeps it until the load ends. The
 * status bar is tinted black in onCreate and restored in onDestroy.
 */
package com.ss.union.sdk.init.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StatusBarUtil;
import com.ss.union.sdk.article.base.web.config.WebViewConfigurator;

public class InitBrowserFragment extends Fragment implements ActivityBackHelper.OnBackPressListener {
    private Activity activity = null;
    private WebView webView;
    private View topLayout;
    private TextView titleView;
    private Button reloadButton;
    private LinearLayout errorLayout;
    private View backView;
    private ProgressBar progressBar;
    /**
     * Set by the reload button and cleared by showError; while true, onPageStarted leaves a
     * visible error panel in place.
     */
    boolean reloading = false;
    /**
     * Set when a page load fails; while true, onPageFinished neither hides the error panel nor
     * shows the WebView again.
     */
    boolean loadError = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while tinting the status bar is swallowed, so the fragment still opens.
        try {
            StatusBarUtil.setColor(getActivity(), Color.BLACK,false);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            StatusBarUtil.restore(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at run time through ResourceHelper, so
        // renaming a resource in the layout means changing these strings too.
        View v = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_tt_ss_init_browser"), container, false);
        webView = (WebView) v.findViewById(ResourceHelper.getInstance().getResourceId("id", "ss_webview"));
        topLayout = v.findViewById(ResourceHelper.getInstance().getResourceId("id", "ll_top"));
        titleView = (TextView) v.findViewById(ResourceHelper.getInstance().getResourceId("id", "title"));
        backView = v.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_rl_back"));
        errorLayout = (LinearLayout) v.findViewById(ResourceHelper.getInstance().getResourceId("id", "ll_loading_fail"));
        reloadButton = (Button) v.findViewById(ResourceHelper.getInstance().getResourceId("id", "btn_reload"));
        progressBar = (ProgressBar) v.findViewById(ResourceHelper.getInstance().getResourceId("id", "progress_bar"));
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next onPageStarted as a reload so it keeps the error panel, and clears
                // loadError so onPageFinished may show the page again; showContent then shows the
                // WebView and progress bar while the reload runs.
                reloading = true;
                loadError = false;
                webView.reload();
                showContent();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops the load and tears the WebView down before detaching it from its parent; any
            // exception is swallowed so view destruction still completes.
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Steps back in the page history first; with no history it pops the fragment back stack, and
     * with an empty back stack it finishes the activity captured in onActivityCreated.
     */
    protected void goBack() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is kept for goBack; when the fragment has no activity, nothing is
        // configured and no page loads.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; extra_url and extra_title may be
        // absent, and extra_hide_title_layout defaults to false.
        String url = bundle.getString("extra_url");
        String title = bundle.getString("extra_title");
        boolean hideTitleLayout = bundle.getBoolean("extra_hide_title_layout", false);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (hideTitleLayout) {
            topLayout.setVisibility(View.GONE);
        }
        // The WebView is configured before loadUrl so the settings and clients apply to the first
        // load; an empty URL leaves the view blank.
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The shared configurator runs first, and the settings below are applied on top of it.
        WebViewConfigurator.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings webSettings = webView.getSettings();
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From Lollipop, an HTTPS page in this view may not load plain-HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Each request from this view carries the default user agent followed by a semicolon and a
        // fixed suffix.
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + ";" + "/android_ohayoo_sdk");
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Consumes the back press only when the page has history; returning false lets the host handle
     * it, unlike goBack, which also pops the back stack or finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Called only by the reload button; the error panel is not hidden here, and onPageFinished
     * hides it once the reload succeeds.
     */
    private void showContent() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the page, shows the error panel and sets loadError, which stops onPageFinished from
     * showing the page again.
     */
    private void showError() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadError = true;
    }

    /**
     * The bar hides once progress reaches 100 and is shown again only by showContent.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }

    }


    class WebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.v("BrowserFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this fragment.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
            Logger.e("BrowserFragment", "errorCode: " + errorCode + " description: " + description +
                    "failingUrl: " + failingUrl);
            // 6.0及以上由 onReceivedError(WebResourceRequest) 处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            // Below Android M, every error reported here is treated as a failure of the whole
            // page, with no main-frame check.
            showError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures such as a missing image are ignored; only a failed main
            // document switches to the error panel.
            if (request.isForMainFrame()) {
                showError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load rather than proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.isDebug()) {
                Logger.d("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // After a failed load the page stays hidden behind the error panel; after a clean
            // load, including a successful reload, the panel is hidden and the page is shown.
            if (!loadError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("BrowserFragment", "onPageStarted " + url);

            // A new navigation that is not a reload clears a visible error panel and loadError;
            // during a reload the panel stays until the load finishes or fails.
            if (errorLayout.getVisibility() == View.VISIBLE && !reloading) {
                errorLayout.setVisibility(View.GONE);
                loadError = false;
            }
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.v("BrowserFragment", "onProgressChanged:" + newProgress);
            // Each progress update feeds the bar, and updateProgress hides it at 100.
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A title reported by the page replaces the one taken from the arguments.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }
    }
}
