package com.ss.union.gamecommon.util;

import android.net.Uri;

/**
 * Appends query parameters to a URL.
 */
public class UrlBuilder {
    private final Uri.Builder builder;

    public UrlBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public UrlBuilder addParam(String key, String value) {
        // appendQueryParameter encodes the key and the value, so callers pass them unencoded.
        builder.appendQueryParameter(key, value);
        return this;
    }

    public UrlBuilder addParam(String key, long value) {
        return addParam(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
