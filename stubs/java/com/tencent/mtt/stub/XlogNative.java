// Stand-in for the log SDK's native xlog writer (a .so that can't be had), for the Robolectric
// host: a shadow of Xlog's native methods that writes each line as text to
// <folder>/<prefix>_<yyyyMMdd>.xlog. The folder is init's first argument. The real files are
// binary (and may be encrypted with the public key); these are plain lines:
// "<V|D|I|W|E|F> <time millis> <pid> <thread id> <tag>: <text>".
package com.tencent.mtt.stub;

import com.tencent.mtt.log.internal.write.Xlog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Xlog.class, isInAndroidSdk = false)
public class XlogNative {

  private static volatile File folder;
  private static final AtomicLong nextPtr = new AtomicLong(1);
  private static final Map<String, Long> ptrs = new ConcurrentHashMap<>();
  private static final Map<Long, Writer> writers = new ConcurrentHashMap<>();

  @Implementation
  protected static void init(String cachedir, String nameprefix, String pubkey, long maxSize,
      boolean isAutoCollectException) {
    folder = new File(cachedir);
    folder.mkdirs();
  }

  @Implementation
  protected static long newXlogInstance(String nameprefix) {
    if (folder == null) {
      throw new IllegalStateException("xlog init not called");
    }
    Long existing = ptrs.get(nameprefix);
    if (existing != null) {
      return existing;
    }
    String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    try {
      Writer writer = new OutputStreamWriter(
          new FileOutputStream(new File(folder, nameprefix + "_" + day + ".xlog"), true),
          StandardCharsets.UTF_8);
      long ptr = nextPtr.getAndIncrement();
      writers.put(ptr, writer);
      ptrs.put(nameprefix, ptr);
      return ptr;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected static long getXlogInstance(String nameprefix) {
    Long ptr = ptrs.get(nameprefix);
    return ptr == null ? 0 : ptr;
  }

  @Implementation
  protected static void releaseXlogInstance(String nameprefix) {
    Long ptr = ptrs.remove(nameprefix);
    Writer writer = ptr == null ? null : writers.remove(ptr);
    try {
      if (writer != null) {
        writer.close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Implementation
  protected static void logWrite2(long ptr, int level, String tag, int pid, int threadId,
      long logTime, long maintype, String log) {
    Writer writer = writers.get(ptr);
    if (writer == null) {
      return;
    }
    synchronized (writer) {
      try {
        writer.write("VDIWEF".charAt(Math.max(0, Math.min(level, 5))) + " " + logTime + " " + pid
          + " " + threadId + " " + tag + ": " + log + "\n");
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  @Implementation
  protected void appenderFlush(long ptr, boolean isSync) {
    Writer writer = writers.get(ptr);
    if (writer != null) {
      synchronized (writer) {
        try {
          writer.flush();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
  }

  @Implementation
  protected void setMaxFileSize(long ptr, long maxFileSize) {
  }
}
