// Stand-in for the log SDK's servers (report, commands, plugin list, log upload), which can't be
// had: a small HTTP server on 127.0.0.1 (JDK HttpServer). use() points the SDK at it through the
// system property "logsdk.server.base".
package com.tencent.mtt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <ul>
 * <li>POST /report (JSON {type, packageName, version, guid, items}): kept in {@link #reports}</li>
 * <li>GET /config: the plugin commands set by {@link #setPluginCommands}</li>
 * <li>GET /cmd?types=1,2: the commands queued for those types by {@link #addCmd}, each once</li>
 * <li>GET /plugins: {"data":{"entries":{...}}} of the APKs given to {@link #addPlugin};
 * GET /files/NAME: an APK</li>
 * <li>POST /upload (a file, headers X-File-Name, X-Search-Tag, X-Guid): kept in {@link #uploads}</li>
 * <li>POST /debug (JSON {state, packageName, guid, debugId}): kept in {@link #debugStates}</li>
 * </ul>
 */
public class LogSdkServer implements Closeable {

  public static final String BASE_PROPERTY = "logsdk.server.base";

  private final HttpServer server;
  public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
  public final List<JSONObject> debugStates = new CopyOnWriteArrayList<>();
  public final List<Upload> uploads = new CopyOnWriteArrayList<>();
  private final Map<Integer, List<String>> cmds = new ConcurrentHashMap<>();
  private final JSONObject pluginEntries = new JSONObject();
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private volatile JSONArray pluginCommands = new JSONArray();

  public LogSdkServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Points the SDK at this server; returns it. */
  public LogSdkServer use() {
    System.setProperty(BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    return this;
  }

  /** Commands as {pluginId, command (1 start, 2 stop, 3 params), params}. */
  public void setPluginCommands(JSONArray commands) {
    pluginCommands = commands;
  }

  public void addCmd(int type, String cmd) {
    cmds.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(cmd);
  }

  public synchronized void addPlugin(String packageName, String version, String apkName, byte[] apk)
      throws Exception {
    files.put(apkName, apk);
    pluginEntries.put(packageName, new JSONObject().put("md5", "").put("version", version)
        .put("name", apkName).put("path", "/files/" + apkName));
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String query = ex.getRequestURI().getQuery();
      byte[] body = readAll(ex.getRequestBody());
      boolean post = "POST".equals(ex.getRequestMethod());
      if (post && path.equals("/report")) {
        reports.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        answer(ex, 200, "{\"code\":0}");
      } else if (post && path.equals("/debug")) {
        debugStates.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        answer(ex, 200, "{\"code\":0}");
      } else if (post && path.equals("/upload")) {
        uploads.add(new Upload(ex.getRequestHeaders().getFirst("X-File-Name"),
            ex.getRequestHeaders().getFirst("X-Search-Tag"), body));
        answer(ex, 200, "{\"code\":0}");
      } else if (path.equals("/config")) {
        answer(ex, 200, new JSONObject().put("pluginCommands", pluginCommands).toString());
      } else if (path.equals("/cmd")) {
        JSONArray out = new JSONArray();
        String types = query == null ? "" : query.replaceAll(".*types=([0-9,]*).*", "$1");
        for (String type : types.split(",")) {
          List<String> queued = type.isEmpty() ? null : cmds.remove(Integer.parseInt(type));
          for (String cmd : queued == null ? Collections.<String>emptyList() : queued) {
            out.put(cmd);
          }
        }
        answer(ex, 200, out.toString());
      } else if (path.equals("/plugins")) {
        synchronized (this) {
          answer(ex, 200, new JSONObject().put("data",
              new JSONObject().put("entries", new JSONObject(pluginEntries.toString()))).toString());
        }
      } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
        answer(ex, 200, files.get(path.substring(7)));
      } else {
        answer(ex, 404, "{\"code\":404}");
      }
    } catch (Exception e) {
      answer(ex, 400, "{\"code\":400}");
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static void answer(HttpExchange ex, int code, String body) throws IOException {
    answer(ex, code, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.sendResponseHeaders(code, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  @Override
  public void close() {
    System.clearProperty(BASE_PROPERTY);
    server.stop(0);
  }

  public static class Upload {
    public final String fileName;
    public final String searchTag;
    public final byte[] content;

    Upload(String fileName, String searchTag, byte[] content) {
      this.fileName = fileName;
      this.searchTag = searchTag;
      this.content = content;
    }
  }
}
