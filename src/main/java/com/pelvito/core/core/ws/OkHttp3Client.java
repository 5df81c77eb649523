/*
 * Builds an OkHttp client and attaches the given cache only when it is non-null. On Android O and
 * later it keeps OkHttp's default TLS setup. On older releases it builds the TLS setup by hand
 * from the platform's default trust manager and hostname verifier. Any exception from that setup
 * reaches the caller wrapped in a RuntimeException.
 */
package com.pelvito.core.core.ws;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class OkHttp3Client {
    public static OkHttpClient getOkHttp3Client(Cache cache) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                if (cache != null){
                    builder.cache(cache);
                }
                return builder.build();
            }
            else {
                // The platform's own trust manager validates certificate chains
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory fall back to the system's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                // Install the checking trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                // Create an ssl socket factory with our checking manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // The same trust manager that built the socket factory is handed to OkHttp, so
                // OkHttp's certificate handling matches the socket's.
                builder.sslSocketFactory(sslSocketFactory, trustManager);
                builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

                if (cache != null) {
                    builder.cache(cache);
                }

                return builder.build();
            }
        } catch (Exception e) {
            // Wraps the checked algorithm, key store and key management exceptions so callers need
            // not declare them.
            throw new RuntimeException(e);
        }
    }
}
