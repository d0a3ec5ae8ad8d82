/*
 * Stand-in for the networking SDK's dispatch server (the maker's settings and schedule service,
 * not to be had), on loopback. It answers the platform POST that PlatformHandler sends: the
 * "settings" part with the held configuration when the client's "confVersion" differs from the
 * held one (code 0), else code 1 (keep the local copy); the "scheduler" part with one unit per
 * asked domain in "appRelaDomains" that it knows, holding that domain's access addresses and tcp
 * port, and the client's address as seen on the socket. use() points the SDK at it through the
 * system property PlatformHandler.URL_PROPERTY.
 */
package com.tencent.wnsnetsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchServer {
    private final HttpServer server;
    /** Settings handed out, and their version. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public volatile String settingsVersion = "1";
    /** Access addresses per domain: "ip" and the tcp port. */
    private final Map<String, String[]> domains = new LinkedHashMap<>();
    /** The request bodies received, in order. */
    public final List<String> requests = new ArrayList<>();
    /** When not 0, every reply carries this "result" and nothing else. */
    public volatile int failResult;

    public DispatchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void setDomain(String domain, String ip, int port) {
        synchronized (domains) {
            domains.put(domain, new String[]{ip, String.valueOf(port)});
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dispatch";
    }

    public DispatchServer use() {
        System.setProperty(PlatformHandler.URL_PROPERTY, url());
        return this;
    }

    public void stop() {
        System.clearProperty(PlatformHandler.URL_PROPERTY);
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String body = read(ex.getRequestBody());
            synchronized (requests) {
                requests.add(body);
            }
            JSONObject req = new JSONObject(body);
            JSONObject rsp = new JSONObject();
            if (failResult != 0) {
                rsp.put("result", failResult);
            } else {
                rsp.put("result", 0);
                rsp.put("settingRsp", settings(req));
                rsp.put("scheduleRsp", schedule(req, ex.getRemoteAddress().getAddress().getHostAddress()));
            }
            out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject settings(JSONObject req) throws Exception {
        JSONObject rsp = new JSONObject();
        if (settingsVersion.equals(req.optString("confVersion"))) {
            rsp.put("code", 1);
            return rsp;
        }
        rsp.put("code", 0);
        rsp.put("confVersion", settingsVersion);
        rsp.put("createTime", String.valueOf(System.currentTimeMillis()));
        rsp.put("data", new JSONObject(settings));
        return rsp;
    }

    private JSONObject schedule(JSONObject req, String clientIp) throws Exception {
        JSONObject rsp = new JSONObject();
        JSONArray asked = req.optJSONArray("appRelaDomains");
        JSONObject rela = new JSONObject();
        JSONArray units = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            String domain = asked.getString(i);
            String[] addr;
            synchronized (domains) {
                addr = domains.get(domain);
            }
            if (addr == null) {
                continue;
            }
            String unit = "unit" + i;
            rela.put(domain, new JSONObject().put("relaMap", new JSONObject().put("tcp", unit)));
            units.put(new JSONObject()
                    .put("name", unit)
                    .put("code", 0)
                    .put("schedVersion", settingsVersion)
                    .put("updateTime", String.valueOf(System.currentTimeMillis()))
                    .put("accIpList", new JSONArray().put(new JSONObject().put("ip", addr[0]).put("type", 1)))
                    .put("protocols", new JSONObject().put("tcp", new JSONArray().put(Integer.parseInt(addr[1])))));
        }
        rsp.put("result", units.length() > 0 ? 0 : 1);
        rsp.put("clientIp", clientIp);
        rsp.put("domainRelaUnits", rela);
        rsp.put("units", units);
        return rsp;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
