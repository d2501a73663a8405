/*
 * Stand-in for the account SDK's cookie entry: one response header (name, value).
 */
package com.ss.android.cookie;

public class CookieEntry {
    final String name;
    final String value;

    public CookieEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
