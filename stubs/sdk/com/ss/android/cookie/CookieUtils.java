/*
 * Stand-in for the account SDK's cookie utilities: keeps the Set-Cookie values a host sent and
 * gives them back as the Cookie header of the next request to that host.
 */
package com.ss.android.cookie;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CookieUtils {
    private static final Map<String, Map<String, String>> COOKIES = new HashMap<>();

    public static synchronized Map<String, String> parseCookies(String url) {
        Map<String, String> jar = COOKIES.get(Uri.parse(url).getHost());
        Map<String, String> headers = new HashMap<>();
        if (jar != null && !jar.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> cookie : jar.entrySet()) {
                if (sb.length() > 0) sb.append("; ");
                sb.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            headers.put("Cookie", sb.toString());
        }
        return headers;
    }

    public static synchronized void saveCookies(String url, List<CookieEntry> entries) {
        String host = Uri.parse(url).getHost();
        for (CookieEntry entry : entries) {
            if (!"Set-Cookie".equalsIgnoreCase(entry.name) || entry.value == null) continue;
            String pair = entry.value.split(";", 2)[0];
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            Map<String, String> jar = COOKIES.get(host);
            if (jar == null) {
                jar = new LinkedHashMap<>();
                COOKIES.put(host, jar);
            }
            jar.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }
}
