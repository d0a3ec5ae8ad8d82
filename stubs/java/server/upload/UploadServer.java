// Replacement for the video upload server (not to be had): an HTTP server on loopback that takes
// one part per request at /upload?filename=..&ukey=..&partnum=N, checks the body against its
// Content-SHA1 header (lowercase hex SHA-1) and stores it. Other paths answer 404; a missing query
// value or a wrong SHA-1 answers 400; while failures is above 0, a request takes one and gets 503.
package server.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadServer {
    private final HttpServer server;
    /** filename + "/" + ukey → part number → bytes. */
    private final Map<String, TreeMap<Integer, byte[]>> stored = new HashMap<>();
    public final AtomicInteger failures = new AtomicInteger();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "upload-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    /** The parts stored for one upload, by part number. */
    public synchronized TreeMap<Integer, byte[]> parts(String filename, String ukey) {
        TreeMap<Integer, byte[]> parts = stored.get(filename + "/" + ukey);
        return parts == null ? new TreeMap<>() : new TreeMap<>(parts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            answer(exchange, 503, "try again");
            return;
        }
        if (!"/upload".equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, "no such path");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String filename = query.get("filename");
        String ukey = query.get("ukey");
        Integer partNum;
        try {
            partNum = Integer.valueOf(query.get("partnum"));
        } catch (NumberFormatException e) {
            partNum = null;
        }
        if (filename == null || ukey == null || partNum == null || partNum < 1) {
            answer(exchange, 400, "filename, ukey and partnum are needed");
            return;
        }
        String sha = exchange.getRequestHeaders().getFirst("Content-SHA1");
        if (sha == null || !sha.equals(sha1(body))) {
            answer(exchange, 400, "Content-SHA1 does not match the body");
            return;
        }
        synchronized (this) {
            stored.computeIfAbsent(filename + "/" + ukey, k -> new TreeMap<>()).put(partNum, body);
        }
        answer(exchange, 200, "ok");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
