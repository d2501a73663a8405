package com.ss.union.sdk.article.base.browser;

import android.content.Context;

import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.sdk.init.InitActivity;

import java.util.List;

/**
 * Opens a page in the SDK browser.
 */
public class BrowserHelper {
    /** 0 when the SDK browser opened the page. */
    public static long openUrl(String url, String title, boolean needCustomStyle, Context context,
                               String postData, List<KeyValue> extraHeaders, boolean navMenuPref) {
        // Always returns 0 once the browser has been started.
        InitActivity.startBrowser(context, url, title);
        return 0;
    }
}
