package com.netease.commonhelper.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpURLConnectionFactory {

    // 生成一个连接
    public static HttpURLConnection open(String urlString) throws IOException, NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException {

        // Null or empty input returns null rather than throwing, so callers must check the result.
        if((urlString == null) || (urlString.isEmpty())){
            return null;
        }

        URL url = new URL(urlString);
        // openConnection does not connect yet, which is why caching and headers can still be set
        // below.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        conn.addRequestProperty("Content-type", "application/json;charset=utf-8");
        // Only these two exact spellings get the custom factory; other case mixes keep the
        // connection's default factory.
        if (urlString.startsWith("https://") || urlString.startsWith("HTTPS://")) {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            X509TrustManager tm = getTrustManager();
            TrustManager[] tmArr = new TrustManager[] { tm };
            // Null key managers mean no client certificate is offered; null SecureRandom means the
            // default source.
            sslcontext.init(null, tmArr, null);
            SSLSocketFactory ssf = sslcontext.getSocketFactory();
            ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
        }
        return conn;
    }

    private static X509TrustManager getTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default CA certificates.
        tmFactory.init((KeyStore) null);

        // The first X509TrustManager in the factory's list is used.
        for (TrustManager tm : tmFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // no system trust manager available: reject instead of trusting everything
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                throw new CertificateException("No X509TrustManager available");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                throw new CertificateException("No X509TrustManager available");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Reports no accepted issuers.
                return new X509Certificate[0];
            }
        };
    }

}
