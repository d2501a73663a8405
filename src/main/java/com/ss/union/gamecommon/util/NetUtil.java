/*
 * Appends the common request parameters from a registered SdkInfoProvider to a URL. Until
 * setParamsProvider has run, buildUrl returns the URL unchanged.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.sdk.common.SdkInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the common request parameters to a URL.
 */
public class NetUtil {
    private static volatile SdkInfoProvider paramsProvider;

    public static void setParamsProvider(SdkInfoProvider provider) {
        paramsProvider = provider;
    }

    public static String buildUrl(String url, boolean addCommonParams, boolean isSecure) {
        SdkInfoProvider provider = paramsProvider;
        // Any of these three cases returns the input as it is.
        if (!addCommonParams || provider == null || url == null) {
            return url;
        }
        List<KeyValue> params = new ArrayList<>();
        // isSecure is passed to the provider along with a fresh list, and every pair in that list
        // afterwards goes onto the URL.
        provider.addCommonParams(params, isSecure);
        UrlBuilder builder = new UrlBuilder(url);
        for (KeyValue param : params) {
            builder.addParam(param.getKey(), param.getValue());
        }
        return builder.toString();
    }
}
