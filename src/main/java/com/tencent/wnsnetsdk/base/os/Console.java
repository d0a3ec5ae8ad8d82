package com.tencent.wnsnetsdk.base.os;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs a shell command line.
 */
public class Console {

    /**
     * Runs cmd, waits up to timeoutMs for it and returns its output (trimmed), or null on failure
     * or timeout.
     */
    public static String execute(String cmd, long timeoutMs) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            if (!p.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString().trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }
}
