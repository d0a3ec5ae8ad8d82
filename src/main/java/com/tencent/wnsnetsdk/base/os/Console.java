package com.tencent.wnsnetsdk.base.os;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
            // Both pipes are read while the command runs, so output larger than a pipe's buffer
            // can't block it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread outReader = drain(p.getInputStream(), out);
            drain(p.getErrorStream(), new ByteArrayOutputStream());
            if (!p.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                return null;
            }
            outReader.join(timeoutMs);
            return out.toString().trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    private static Thread drain(final InputStream in, final ByteArrayOutputStream to) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = in) {
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = stream.read(buf)) > 0) {
                        to.write(buf, 0, n);
                    }
                } catch (IOException ignored) {
                    // the process was destroyed
                }
            }
        });
        reader.start();
        return reader;
    }
}
