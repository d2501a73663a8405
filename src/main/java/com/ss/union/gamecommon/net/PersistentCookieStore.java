/*
 * Mirrors an in-memory java.net cookie store into the SharedPreferences file "lg_cookie_store" so
 * cookies survive a restart. The constructor reloads every saved entry into memory. add, remove
 * and removeAll change both copies, while the get methods read memory only.
 */
package com.ss.union.gamecommon.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A cookie store that keeps its cookies in SharedPreferences, so they outlive the process.
 */
class PersistentCookieStore implements CookieStore {
    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("lg_cookie_store", Context.MODE_PRIVATE);
        for (String key : prefs.getAll().keySet()) {
            try {
                // Each key is host|name. A key without '|' makes substring throw, and that entry
                // is skipped, as is any text HttpCookie.parse rejects.
                String host = key.substring(0, key.indexOf('|'));
                for (HttpCookie cookie : HttpCookie.parse(prefs.getString(key, ""))) {
                    memory.add(URI.create("http://" + host), cookie);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        String key = uri.getHost() + "|" + cookie.getName();
        if (cookie.hasExpired()) {
            prefs.edit().remove(key).apply();
        } else {
            // The set-cookie2: prefix is a header form HttpCookie.parse accepts when the
            // constructor reads the entry back. An expired cookie is removed instead, so a reload
            // never brings it back.
            prefs.edit().putString(key, "set-cookie2:" + cookie.toString()).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(uri.getHost() + "|" + cookie.getName()).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
