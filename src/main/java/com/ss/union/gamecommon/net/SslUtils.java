/*
 * Builds the TLS pieces for an OkHttp client from platform defaults: the default hostname check,
 * and a socket factory together with the X509 trust manager it was made from.
 */
package com.ss.union.gamecommon.net;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS settings of the shared client: the platform's own trust store and host check.
 */
class SslUtils {
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static class SslSettings {
        SSLSocketFactory sslSocketFactory;
        X509TrustManager trustManager;
    }

    static SslSettings getSslSettings() {
        SslSettings settings = new SslSettings();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // If several X509 managers come back, the last one is kept.
                    settings.trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{settings.trustManager}, null);
            settings.sslSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }
}
