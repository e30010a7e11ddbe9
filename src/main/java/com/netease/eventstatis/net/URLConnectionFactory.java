/*
 * Builds HttpURLConnection objects with caching off and a JSON content type. For https URLs it
 * installs a TLS socket factory whose certificate checks come from the platform's default X509
 * trust manager. If no such manager can be obtained, a fallback that rejects every certificate is
 * used, so HTTPS requests then fail the handshake. The class is a static utility whose private
 * constructor throws, blocking instantiation even through reflection.
 */
package com.netease.eventstatis.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class URLConnectionFactory {
    private URLConnectionFactory() {
        throw new AssertionError("it should not be instantiation");
    }

    /**
     * A null url returns null without opening anything. openConnection only creates the object, so
     * headers and the socket factory can still be set before the request is sent.
     */
    public static HttpURLConnection getInstance(String url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpURLConnection urlConnection = null;
        if (url != null) {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.addRequestProperty("Content-type", "application/json;charset=utf-8");
            if (url.startsWith("https://")) {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; a null SecureRandom
                // lets the context pick its default source.
                sc.init(null, new TrustManager[]{getDefaultTrustManager()}, null);
                HttpsURLConnection https = (HttpsURLConnection) urlConnection;
                https.setSSLSocketFactory(sc.getSocketFactory());
            }
        }

        return urlConnection;
    }

    /**
     * Initialising the factory with a null KeyStore selects the platform's default trust store;
     * the first X509TrustManager found is used.
     */
    private static X509TrustManager getDefaultTrustManager() {
        X509TrustManager mX509TrustManager = null;
        try {
            String defaultAlgorithm =
                    TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            tmFactory.init((KeyStore) null);
            TrustManager[] tms = tmFactory.getTrustManagers();
            for (TrustManager tm : tms) {
                if (tm instanceof X509TrustManager) {
                    mX509TrustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mX509TrustManager == null) {
            // No platform trust manager available: reject every certificate
            mX509TrustManager = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("no trust manager available");
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("no trust manager available");
                }

                public X509Certificate[] getAcceptedIssuers() {
                    // An empty issuer list, matching a manager that accepts no certificate.
                    return new X509Certificate[0];
                }
            };
        }
        return mX509TrustManager;
    }
}
