/*
 * Makes blocking HTTP calls to the log server. The base address is read from a system property on
 * each call and put in front of the path. get, getBytes and post all go through send, which sets
 * 10-second connect and read timeouts, writes any body, requires status 200 and returns the whole
 * response.
 */
package com.tencent.mtt.log.internal.request;

import com.tencent.mtt.log.internal.exception.LogSdkException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls the log server (report, commands, plugin list, log upload). Its address is the system
 * property "logsdk.server.base"; without it no request is made (error 8001).
 */
public class LogServerClient {

  public static final String BASE_PROPERTY = "logsdk.server.base";

  /**
   * For base "B" and path "/config" this gives "B/config"; nothing is inserted between the two, so
   * the slash comes from the path.
   */
  public static String url(String path) throws LogSdkException {
    String base = System.getProperty(BASE_PROPERTY);
    if (base == null || base.isEmpty()) {
      throw new LogSdkException(8001, "ERROR_NO_SERVER");
    }
    return base + path;
  }

  public static String get(String path) throws Exception {
    // The body is decoded as UTF-8 whatever charset the server declares.
    return new String(send("GET", path, null, null, null), StandardCharsets.UTF_8);
  }

  public static byte[] getBytes(String path) throws Exception {
    return send("GET", path, null, null, null);
  }

  public static String post(String path, String contentType, byte[] body, Map<String, String> headers)
      throws Exception {
    return new String(send("POST", path, contentType, body, headers), StandardCharsets.UTF_8);
  }

  /** The response body; a status other than 200 throws error 8002. */
  private static byte[] send(String method, String path, String contentType, byte[] body,
      Map<String, String> headers) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
    try {
      conn.setRequestMethod(method);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          conn.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      // Content-Type is set only when there is a body, so GET requests send none.
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = conn.getOutputStream()) {
          out.write(body);
        }
      }
      int code = conn.getResponseCode();
      // Every other status, including 204 or 304, is treated as an error.
      if (code != 200) {
        throw new LogSdkException(8002, "ERROR_HTTP_" + code);
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (InputStream in = conn.getInputStream()) {
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream; the loop stops there, and also on a read of 0
        // bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
          bytes.write(buf, 0, n);
        }
      }
      return bytes.toByteArray();
    } finally {
      // The connection is released on every path, including when an error is thrown.
      conn.disconnect();
    }
  }
}
