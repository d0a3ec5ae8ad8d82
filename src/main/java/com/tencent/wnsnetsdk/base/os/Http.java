/*
 * Sends HTTP requests with HttpURLConnection, optionally through a proxy and with a gzip-packed
 * body. Each request reports the status code, or ERR_NO_ANSWER when an exception occurs. Both
 * doRequest overloads lead to send, and the second retries once on backupUrl when the first result
 * is not 2xx. send reads the response body to its end and discards it, so callers only ever see
 * the code.
 */
package com.tencent.wnsnetsdk.base.os;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Plain HTTP requests: the result is the HTTP status, or a negative code when no answer came.
 */
public class Http {

    /**
     * Returned for any exception, such as a malformed URL, a timeout or a refused connection; it
     * can never be mistaken for a real HTTP status.
     */
    public static final int ERR_NO_ANSWER = -1;

    /**
     * Whether requests go direct or through the proxy, once one of them has worked.
     */
    public enum HttpProxyMode {
        NeverTry, Direct, ViaProxy
    }

    /**
     * An HTTP proxy. Default is the system's default proxy.
     */
    public static class HttpProxy {

        /**
         * Reads the JVM properties on each call, so later changes to http.proxyHost or
         * http.proxyPort take effect; when no host is set, send connects directly.
         */
        public static final HttpProxy Default = new HttpProxy(null, 0) {
            @Override
            public String getHost() {
                return System.getProperty("http.proxyHost");
            }

            @Override
            public int getPort() {
                try {
                    // A missing or non-numeric port falls back to 80.
                    return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
                } catch (NumberFormatException e) {
                    return 80;
                }
            }
        };

        public final String host;
        public final int port;

        public HttpProxy(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }

    public static boolean isSuccess(int code) {
        // Only 2xx counts as success; 3xx, 4xx, 5xx and ERR_NO_ANSWER are all failures here.
        return code >= 200 && code < 300;
    }

    /**
     * Sends body with method (GET sends none), through proxy when given; gzip packs the body.
     */
    public static int doRequest(String url, String method, String body, boolean gzip, HttpProxy proxy) {
        boolean get = "GET".equalsIgnoreCase(method);
        // Any method other than GET is sent as POST; for those, body must not be null, because its
        // bytes are taken here, outside send's exception handling. Both timeouts are fixed at 15
        // seconds.
        return send(url, get ? "GET" : "POST", null, get ? null : body.getBytes(StandardCharsets.UTF_8), gzip, proxy, 15000, 15000);
    }

    /**
     * POSTs data as contentType to url; when that gets no success and backupUrl is set, to
     * backupUrl.
     */
    public static int doRequest(String url, String contentType, byte[] data, boolean gzip, HttpProxy proxy,
                                int connectTimeout, int readTimeout, String backupUrl) {
        int code = send(url, "POST", contentType, data, gzip, proxy, connectTimeout, readTimeout);
        // If the primary returns 503 or ERR_NO_ANSWER, the same data goes to backupUrl, and the
        // backup's code is returned even if it is also a failure.
        if (!isSuccess(code) && backupUrl != null && !backupUrl.isEmpty()) {
            code = send(backupUrl, "POST", contentType, data, gzip, proxy, connectTimeout, readTimeout);
        }
        return code;
    }

    public static int send(String url, String method, String contentType, byte[] data, boolean gzip, HttpProxy proxy,
                           int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // The proxy is used only when it yields a host, so passing Default without
            // http.proxyHost set connects directly.
            if (proxy != null && proxy.getHost() != null) {
                conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
            } else {
                conn = (HttpURLConnection) u.openConnection();
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (data != null) {
                // The header only declares the encoding; GZIPOutputStream does the packing, and
                // closing it at the end of the try block writes the gzip trailer before the
                // response is read.
                conn.setDoOutput(true);
                if (gzip) {
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                try (OutputStream os = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream()) {
                    os.write(data);
                }
            }
            int code = conn.getResponseCode();
            // 4xx and 5xx bodies come from getErrorStream, which may be null, hence the check
            // below.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream sink = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        sink.write(buf, 0, n);
                    }
                }
            }
            return code;
        } catch (Exception e) {
            return ERR_NO_ANSWER;
        } finally {
            if (conn != null) {
                // Runs on both success and failure, releasing the connection after every request.
                conn.disconnect();
            }
        }
    }
}
