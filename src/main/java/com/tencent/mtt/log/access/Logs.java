/*
 * Sends the SDK's log files and any extra files to the log server, with one POST to /upload per
 * file. upload moves the work onto the shared single plugin-task thread and reports through the
 * callback. uploadSync checks the frequency limit and the network, flushes the writer, keeps the
 * files whose names start with a listed business's prefix, then sends each one with name, search
 * tag and guid headers. lastUploadTime is shared across calls and is set before any file is sent.
 */
package com.tencent.mtt.log.access;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.LogServerClient;
import com.tencent.mtt.log.internal.request.callback.FetchCallback;
import com.tencent.mtt.log.internal.write.LogWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the SDK's log files to the log server's /upload, one request a file.
 */
public class Logs {

  /** Uploads closer together than this are refused, unless the setting ignores it. */
  public static final long MIN_UPLOAD_INTERVAL_MS = 60 * 1000;
  /**
   * Set by uploadSync as soon as both checks pass, even if a later file read or request fails;
   * volatile so the next check sees it.
   */
  public static volatile long lastUploadTime;

  /** Runs off the caller's thread; the callback (if any) gets 0 and the file count, or an error. */
  public static void upload(final UploadSetting setting, final FetchCallback callback) {
    LogSdkExt.getPluginTaskExecutor().execute(new Runnable() {
      @Override
      public void run() {
        // On success msg is the file count as text, for example "3"; on failure code is -1 and msg
        // is the exception's message, which may be null.
        int code = 0;
        String msg;
        try {
          msg = String.valueOf(uploadSync(setting));
        } catch (Exception e) {
          InternalLogger.exception("LOGSDK_Logs", "upload, failed: ", e);
          code = -1;
          msg = e.getMessage();
        }
        if (callback != null) {
          callback.onResult(code, msg);
        }
      }
    });
  }

  static int uploadSync(UploadSetting setting) throws Exception {
    long now = System.currentTimeMillis();
    // With lastUploadTime still 0 the first call passes; a call 30000 ms after the last accepted
    // one gives 30000 < 60000 and throws.
    if (!setting.ignoreFrequencyControl && now - lastUploadTime < MIN_UPLOAD_INTERVAL_MS) {
      throw new Exception("upload too frequent");
    }
    if (!setting.ignoreNetwork && !isNetworkConnected()) {
      throw new Exception("no network");
    }
    lastUploadTime = now;
    // The writer is flushed before the log folder is listed, so pending lines can reach the files
    // read below.
    LogWriter.flush(null);
    List<File> files = new ArrayList<>();
    File[] logFiles = LogWriter.logDir == null ? null : LogWriter.logDir.listFiles();
    for (int i = 0; logFiles != null && i < logFiles.length; i++) {
      if (matches(logFiles[i].getName(), setting.businessFilter)) {
        files.add(logFiles[i]);
      }
    }
    // Extra paths are added as given, with no filter; a missing file makes readAllBytes throw and
    // ends the upload, while files already posted stay sent.
    for (String path : setting.extraFiles) {
      files.add(new File(path));
    }
    for (File file : files) {
      Map<String, String> headers = new HashMap<>();
      headers.put("X-File-Name", file.getName());
      headers.put("X-Search-Tag", setting.searchTag);
      headers.put("X-Guid", LogHost.INSTANCE.getGuidWithUserId());
      LogServerClient.post("/upload", "application/octet-stream",
          Files.readAllBytes(file.toPath()), headers);
    }
    return files.size();
  }

  static boolean matches(String fileName, String[] businesses) {
    // A null or empty filter matches every file; otherwise the name must start with a business's
    // prefix followed by an underscore.
    if (businesses == null || businesses.length == 0) {
      return true;
    }
    for (String business : businesses) {
      if (fileName.startsWith(LogWriter.prefixOf(business) + "_")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false when there is no context, no connectivity service or no active network.
   */
  static boolean isNetworkConnected() {
    Context context = LogContext.getContext();
    ConnectivityManager cm = context == null ? null
        : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
