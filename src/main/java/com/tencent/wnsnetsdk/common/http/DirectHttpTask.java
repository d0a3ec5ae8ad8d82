/*
 * Runs one synchronous HTTP exchange with HttpURLConnection and folds every outcome into an
 * HttpResponseData instead of throwing. Headers and timeouts are set first, then any body is
 * written, then the status is read, and the reply body comes from the normal or the error stream
 * depending on that status. The calling thread blocks for the whole exchange.
 */
package com.tencent.wnsnetsdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * One blocking HTTP request: a POST of the body (a GET when there is none) with the given headers
 * and timeout.
 */
public class DirectHttpTask {
    /**
     * A timeout, whether on connect or on read, maps to ERROR_TIMEOUT; any other exception maps to
     * ERROR_IO.
     */
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_IO = 2;

    public final String url;
    public final boolean useCache;
    public final Map<String, String> headers;
    public final byte[] body;
    /**
     * Used for both connect and read, in ms; 0 waits without limit.
     */
    public final int timeout;
    public String reportServiceid;

    public DirectHttpTask(String url, boolean useCache, Map<String, String> headers, byte[] body, int timeout) {
        this.url = url;
        this.useCache = useCache;
        this.headers = headers;
        this.body = body;
        this.timeout = timeout;
    }

    public void setReportServiceid(String serviceid) {
        reportServiceid = serviceid;
    }

    public HttpResponseData execute() {
        HttpResponseData rsp = new HttpResponseData();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(useCache);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // An empty array still makes a POST with zero length; only null leaves the default
            // GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            rsp.httpStatus = conn.getResponseCode();
            // From status 400 up the body comes from the error stream, which can be null; for
            // example a 404 still gives errorCode 0, httpStatus 404 and that stream's text as
            // body.
            InputStream in = rsp.httpStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            // The body is set only after the whole stream is read, so an exception after the
            // status keeps httpStatus but leaves body null.
            rsp.body = buf.toByteArray();
        } catch (SocketTimeoutException e) {
            rsp.errorCode = ERROR_TIMEOUT;
            rsp.errorInfo = e.toString();
        } catch (Exception e) {
            rsp.errorCode = ERROR_IO;
            rsp.errorInfo = e.toString();
        } finally {
            if (conn != null) {
                // Disconnects after success and failure alike.
                conn.disconnect();
            }
        }
        return rsp;
    }
}
