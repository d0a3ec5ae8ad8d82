/*
 * Stand-in for the networking SDK's log upload server and its certificate update server (the
 * maker's, not to be had), on loopback over HTTP. "/log" takes the frame WnsUploader posts (see
 * AccessServer.Frame), reads its QmfUpstream and the WnsCmdReportLog in it, and keeps each piece's
 * bytes by offset; status 200, or failStatus when set. "/cert" takes HttpCertReqClient's JSON
 * ({"cmd","exist","update"}) and answers {"status":0,"certs":[{"version","certificate"}]} with the
 * held certificates of the asked versions, or {"status":failStatus} when set. use() points the
 * cert client and the service's log report at it through the system properties
 * HttpCertReqClient.URL_PROPERTY and WnsBinder.REPORT_LOG_SERVER_PROPERTY; a file upload takes
 * logUrl() from its caller.
 */
package com.tencent.wnsnetsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.wnsnetsdk.jce.QMF_LOG.LogInfo;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wnsnetsdk.security.HttpCertReqClient;
import com.tencent.wnsnetsdk.service.WnsBinder;
import com.tencent.wnsnetsdk.util.WupTool;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer {
    private final HttpServer server;
    /** Log pieces received, by offset. */
    public final Map<Integer, byte[]> pieces = new TreeMap<>();
    /** Certificates held: version to base64 DER. */
    public final Map<Integer, String> certs = new ConcurrentHashMap<>();
    /** When not 0, "/log" answers this HTTP status and "/cert" this "status". */
    public volatile int failStatus;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", this::log);
        server.createContext("/cert", this::cert);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String logUrl() {
        return base() + "/log";
    }

    public UploadServer use() {
        System.setProperty(HttpCertReqClient.URL_PROPERTY, base() + "/cert");
        System.setProperty(WnsBinder.REPORT_LOG_SERVER_PROPERTY, logUrl().substring("http://".length()));
        return this;
    }

    public void stop() {
        System.clearProperty(HttpCertReqClient.URL_PROPERTY);
        System.clearProperty(WnsBinder.REPORT_LOG_SERVER_PROPERTY);
        server.stop(0);
    }

    /** All pieces received, joined in offset order. */
    public byte[] received() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (pieces) {
            for (byte[] p : pieces.values()) {
                out.write(p, 0, p.length);
            }
        }
        return out.toByteArray();
    }

    private void log(HttpExchange ex) throws IOException {
        int status = 200;
        try {
            AccessServer.Frame f = AccessServer.Frame.read(new DataInputStream(new ByteArrayInputStream(read(ex.getRequestBody()))));
            QmfUpstream up = WupTool.decodeWup(QmfUpstream.class, f.body);
            byte[] busi = up.BusiBuff;
            if (up.busiControl != null && up.busiControl.compFlag == 1) {
                busi = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(busi);
            }
            WnsCmdReportLog report = WupTool.decodeWup(WnsCmdReportLog.class, busi);
            if (failStatus != 0) {
                status = failStatus;
            } else {
                synchronized (pieces) {
                    for (LogInfo info : report.loglist) {
                        pieces.put(info.offset, info.log_binary_detail);
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        reply(ex, status, new byte[0]);
    }

    private void cert(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            JSONObject req = new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject rsp = new JSONObject();
            if (failStatus != 0) {
                rsp.put("status", failStatus);
            } else {
                rsp.put("status", 0);
                JSONArray list = new JSONArray();
                JSONArray asked = req.getJSONArray("update");
                for (int i = 0; i < asked.length(); i++) {
                    String cert = certs.get(asked.getInt(i));
                    if (cert != null) {
                        list.put(new JSONObject().put("version", asked.getInt(i)).put("certificate", cert));
                    }
                }
                rsp.put("certs", list);
            }
            out = rsp.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        reply(ex, status, out);
    }

    private static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
