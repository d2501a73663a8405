package com.ss.union.gamecommon.util;

import android.util.Base64;

/**
 * Decodes the app id blob a game passes in: Base64 of the UTF-8 JSON text that holds appID,
 * dy_appID, ad_appID, ap_appID, tt_appID and douyin_platform_app_id.
 */
public class AppIdParser {

    /**
     * Null, bad Base64 or any decoding failure gives an empty string, never null or an exception.
     * Surrounding whitespace is trimmed first.
     */
    public static String parse(String blob) {
        if (blob == null) {
            return "";
        }
        try {
            return new String(Base64.decode(blob.trim(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
