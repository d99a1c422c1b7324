/*
 * Builds the Apache HttpClient lazily on the first call and returns that same instance afterwards;
 * synchronized keeps two first callers from building two clients.
 */
package cn.sytarex.support;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * One shared HttpClient with connect and read timeouts, pooled connections and redirects
 * followed.
 */
public class HttpClientHelper {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // The connect timeout also bounds the wait for a pooled connection, of which there are
            // at most 20 in total and 5 per host.
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                    .setSocketTimeout(SOCKET_TIMEOUT)
                    .build();
            httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .setMaxConnTotal(20)
                    .setMaxConnPerRoute(5)
                    .build();
        }
        return httpClient;
    }
}
