/*
 * Builds one process-wide Apache HttpClient lazily on first use, and also opens
 * HttpURLConnections; both get a 20 s connect and read timeout. The sUseProxy flag is shared by
 * the two paths. getConnection reads it on every call. The pooled client copies it into its
 * DEFAULT_PROXY parameter when the client is created, and again whenever setUseProxy changes it.
 * The proxy address comes from the system default proxy, so a true flag with no default host acts
 * like no proxy.
 */
package com.brivovia.gamecenter.network;

import android.net.Proxy;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Shared HTTP plumbing of NetService: one thread-safe Apache client and HttpURLConnections, both
 * routed through the operator proxy while the connection is 2G WAP.
 */
public class HttpClientWrapper {

    /**
     * Milliseconds, used for both connecting and reading, on the pooled client and on each
     * HttpURLConnection.
     */
    private static final int TIMEOUT = 20 * 1000;

    private static volatile HttpClient sHttpClient;
    private static volatile boolean sUseProxy;

    public static HttpClient getHttpClient() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it stops two threads that both saw null from building two clients.
        if (sHttpClient == null) {
            synchronized (HttpClientWrapper.class) {
                if (sHttpClient == null) {
                    HttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                    HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                    HttpConnectionParams.setSocketBufferSize(params, 8192);
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(params, "utf-8");
                    // The pool holds at most 10 connections in all and 5 to any one host, so an
                    // eleventh concurrent request waits for a free connection.
                    ConnManagerParams.setMaxTotalConnections(params, 10);
                    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));

                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    DefaultHttpClient client = new DefaultHttpClient(
                            new ThreadSafeClientConnManager(params, registry), params);
                    // The proxy is applied before the client is published, so no request can run
                    // on it without the current proxy setting.
                    applyProxy(client);
                    sHttpClient = client;
                }
            }
        }
        return sHttpClient;
    }

    /**
     * Opens (does not connect) a connection for url; the caller sets the method and writes the
     * body.
     */
    public static HttpURLConnection getConnection(String url) throws IOException {
        HttpURLConnection conn;
        // The default host is only looked up when the flag is set; a null or empty host takes the
        // direct branch.
        String proxyHost = sUseProxy ? Proxy.getDefaultHost() : null;
        if (!TextUtils.isEmpty(proxyHost)) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, Proxy.getDefaultPort()));
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    public static void setUseProxy(boolean useProxy) {
        sUseProxy = useProxy;
        // A client not yet built needs nothing here, since getHttpClient applies the flag when it
        // creates one.
        if (sHttpClient != null) {
            applyProxy(sHttpClient);
        }
    }

    private static void applyProxy(HttpClient client) {
        String proxyHost = sUseProxy ? Proxy.getDefaultHost() : null;
        if (!TextUtils.isEmpty(proxyHost)) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, Proxy.getDefaultPort()));
        } else {
            // Removing the parameter makes later requests on the shared client go direct again
            // after the proxy is switched off.
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}
