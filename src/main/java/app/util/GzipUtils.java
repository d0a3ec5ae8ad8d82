/*
 * Inflates gzip data: decompress streams bytes from a gzip input to any output in 1 KB chunks, and
 * decompressBytes wraps it for byte arrays held in memory.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

  public static void decompress(InputStream in, OutputStream out) throws Exception {
    GZIPInputStream gzipIn = null;
    try {
      gzipIn = new GZIPInputStream(in);
      byte[] buffer = new byte[1024];
      int offset = -1;
      // read returns -1 at the end of the gzip data, and each write copies only the count actually
      // read in that pass.
      while ((offset = gzipIn.read(buffer, 0, 1024)) != -1) {
        out.write(buffer, 0, offset);
      }
    } finally {
      // Only the gzip stream is closed here; out stays open for the caller.
      IoUtils.close(gzipIn);
    }
  }

  public static byte[] decompressBytes(byte[] data) throws Exception {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Malformed or non-gzip input makes this call throw before any result array is built.
    decompress(bais, baos);
    byte[] decompressedData = baos.toByteArray();
    baos.flush();
    baos.close();
    bais.close();
    return decompressedData;
  }

}
