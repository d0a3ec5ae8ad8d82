/*
 * Sends report entries to the log server's /report as one JSON body holding the type, package
 * name, version, guid and the entries as an items array. upload drops calls that have nothing to
 * send or that come before init has set the flag; otherwise it queues send on the shared
 * plugin-task thread. send logs failures instead of throwing them.
 */
package com.tencent.mtt.log.internal.report;

import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.LogServerClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends report entries (for example merged error logs, type "PangolinErrorReport") to the log
 * server's /report, off the caller's thread. Entries are JSON texts.
 */
public enum ReportUploader {
  INSTANCE;

  public volatile boolean initialized;

  public void init() {
    initialized = true;
  }

  /** Null or empty lists send nothing. */
  public void upload(final List entries, final String type) {
    if (entries == null || entries.isEmpty()) {
      InternalLogger.debug("LOGSDK_ReportUploader", "upload, nothing to send: " + type);
      return;
    }
    // Entries given before init are dropped, not held for later.
    if (!initialized) {
      InternalLogger.warn("LOGSDK_ReportUploader", "upload, not initialized, dropped: " + type);
      return;
    }
    LogSdkExt.getPluginTaskExecutor().execute(new Runnable() {
      @Override
      public void run() {
        send(entries, type);
      }
    });
  }

  /**
   * The text of each entry must be a JSON object; one that is not fails the whole batch, which is
   * logged and nothing is sent.
   */
  static void send(List entries, String type) {
    try {
      JSONArray items = new JSONArray();
      for (Object entry : entries) {
        items.put(new JSONObject(String.valueOf(entry)));
      }
      JSONObject body = new JSONObject();
      body.put("type", type);
      body.put("packageName", LogHost.INSTANCE.getPackageName());
      body.put("version", LogHost.INSTANCE.getVersion());
      body.put("guid", LogHost.INSTANCE.getGuidWithUserId());
      body.put("items", items);
      // With null headers, only the content type is set on the request.
      LogServerClient.post("/report", "application/json",
          body.toString().getBytes(StandardCharsets.UTF_8), null);
      InternalLogger.info("LOGSDK_ReportUploader", "upload, sent " + items.length() + " " + type);
    } catch (Exception e) {
      InternalLogger.exception("LOGSDK_ReportUploader", "upload, failed: ", e);
    }
  }
}
