/*
 * Builds Apache HttpClient instances and helpers for making requests with them. Both client
 * factories share createParams, which sets timeouts and a user agent taken from the package info.
 * A proxied client is then routed through a proxy on localhost whose port comes from the app
 * configuration. Callers can add gzip and keep-alive headers, run a GET through get, which hands
 * back the entity only on status 200, and read it through getResponseStream, which unwraps gzip
 * bodies.
 */
package org.pritetix.util.io;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.pritetix.app.AppUtil;
import org.pritetix.ui.Toaster;

public class HttpUtil {

    /**
     * Both branches build the same default client; proxied only adds the localhost proxy route on
     * top.
     */
    public static HttpClient newHttpClient(Context context, boolean proxied) {
        HttpClient client = null;
        if (proxied) {
            client = createDefaultClient(context);
            setProxy(context, client);
        } else {
            client = createDefaultClient(context);
        }
        return client;
    }

    private static HttpClient createDefaultClient(Context context) {
        HttpParams params = createParams(context);
        HttpClient client = new DefaultHttpClient(params);
        return client;
    }

    /**
     * Same as newHttpClient, but the client uses a thread-safe connection manager so one client
     * can serve several threads.
     */
    public static HttpClient newThreadSafeHttpClient(Context context, boolean proxied) {
        HttpClient client = null;
        if (proxied) {
            client = createThreadSafeClient(context);
            setProxy(context, client);
        } else {
            client = createThreadSafeClient(context);
        }
        return client;
    }

    private static HttpClient createThreadSafeClient(Context context) {
        HttpParams params = createParams(context);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        HttpClient client = new DefaultHttpClient(manager, params);
        return client;
    }

    private static HttpParams createParams(Context context) {
        HttpParams params = new BasicHttpParams();
        // Connect and socket read timeouts are both 60 000 ms (60 * 1000), and the socket buffer
        // is 8192 bytes.
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, buildUserAgent(context));
        return params;
    }

    // Routes the client's requests through the local HTTP proxy
    private static void setProxy(Context context, HttpClient client) {
        HttpHost proxyHost = new HttpHost("127.0.0.1", AppUtil.getCfg(context).getHttpProxyPort());
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
    }

    public static void addGzipEncoding(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static void addKeepAlive(HttpRequest request, int timeout) {
        request.addHeader("KeepAliveTimeout", String.valueOf(timeout));
    }

    @SneakyThrows
    public static InputStream getResponseStream(HttpResponse response) {
        InputStream stream = null;
        HttpEntity entity = response.getEntity();

        // Returns null when the response has no entity, or when it is gzip-encoded but getContent
        // yields null; the encoding check is an exact, case-sensitive match on "gzip".
        if (entity != null) {
            Header header = response.getFirstHeader("Content-Encoding");
            if (header != null && header.getValue().equals("gzip")) {
                InputStream src = entity.getContent();
                if (src != null) {
                    stream = new GZIPInputStream(src);
                }
            } else {
                stream = entity.getContent();
            }
        }
        return stream;
    }

    /**
     * Returns the entity only for status 200 and leaves the caller to consume it; any other
     * status, or a caught exception, yields null.
     */
    public static HttpEntity get(Context context, HttpClient client, String url) {
        HttpGet get = new HttpGet(url);
        HttpEntity result = null;
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result = response.getEntity();
            } else {
                Log.w("HttpUtil", "HttpResponse status code: " + statusCode);
                // Consuming the body of a non-200 response releases its connection back to the
                // client's connection manager before null is returned.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (ClientProtocolException e) {
            Log.w("HttpUtil", "Error retreiving bitmap from " + url, e);
        } catch (HttpHostConnectException e) {
            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // there is none, ahead of the Toaster call below.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // The toast appears only when the refused connection's message names the
            // user-configured HTTP port and Psiphon or an external proxy is enabled; otherwise the
            // failure passes silently.
            if (e.getMessage() != null
                    && e.getMessage().contains(String.valueOf(AppUtil.getCfg(context).userHttpPort()))) {
                if (AppUtil.getCfg(context).userPsiphonEnabled() || AppUtil.getCfg(context).userExternalProxyEnabled()) {
                    Toaster.showText(context, R.string.msg_http_host_error);
                }
            }
        } catch (IOException e) {
            Log.w("HttpUtil", "Error retreiving bitmap from " + url, e);
        }
        return result;
    }

    /**
     * For a package com.example.app with versionName 2.1 and versionCode 7, this yields
     * com.example.app/2.1 (7) (gzip); it returns null if the package lookup throws.
     */
    private static String buildUserAgent(Context context) {
        String userAgent = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent = info.packageName + "/" + info.versionName + " (" + info.versionCode + ") (gzip)";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HttpUtil", e.getMessage(), e);
        }
        return userAgent;
    }
}
