/*
 * Collects error events in a map keyed by event key and merges events that share a key. When the
 * map holds more than maxEntries keys on a new record, the whole map is passed to the handler in
 * an overflow message and replaced by an empty one. The timed flush swaps the map out under the
 * same lock. Either path formats the entries into a list and sends it to ReportUploader.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.report.ReportUploader;
import com.tencent.mtt.log.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 专门处理 错误日志.
 * 同一类异常会先合并、计数, 再定时或在缓存过多时上报.
 * @hide
 */

public class ErrorLogRecorder extends AbstractEventLogRecorder {

    public final Object bufferLock = new Object();
    /**
     * Volatile because both record and the timed flush replace the reference.
     */
    public volatile Map<String, ErrorLogEvent> buffer = new ConcurrentHashMap<>();

    public ErrorLogRecorder(Looper looper) {
        // Allows 20 entries, flushes first after 10 s, then every 30 s.
        super(looper, 20, 10000, 30000);
    }

    @Override
    public void flushInternal(Object obj) {
        InternalLogger.debug("LOGSDK_ErrorLogRecorder", "flushInternal");
        Map<String, ErrorLogEvent> mappings = null;
        if (obj == null) {
            synchronized (bufferLock) {
                if (buffer.isEmpty()) {
                    InternalLogger.info("LOGSDK_ErrorLogRecorder", "flushInternal, no logs!");
                } else {
                    mappings = buffer;
                    // Swapping under bufferLock stops record from adding to the map being
                    // uploaded.
                    buffer = new ConcurrentHashMap<>();
                }
            }
        } else {
            // Any other obj leaves mappings null, so formatLogs returns null and upload receives
            // null.
            if (obj instanceof Map) {
                mappings = (Map<String, ErrorLogEvent>) obj;
            }
        }

        List uploadData = formatLogs(mappings);
        upload(uploadData);
    }

    @Override
    public void upload(List uploadData) {
        ReportUploader.INSTANCE.upload(uploadData, "PangolinErrorReport");
    }

    @Override
    public void record(LogEvent log) {
        if (!(log instanceof ErrorLogEvent)) {
            InternalLogger.error("LOGSDK_ErrorLogRecorder", "record, event type not match");
            return;
        }
        synchronized (bufferLock) {
            // The check runs before the put, so the map can reach 21 keys; the next record, even a
            // duplicate, hands those 21 off.
            if (buffer.size() > maxEntries) {
                Message msg = handler.obtainMessage(MSG_OVER_MAX_ENTRIES_FLUSH, buffer);
                handler.sendMessage(msg);
                buffer = new ConcurrentHashMap<>();
            }
            //合并同类型的日志，减少日志记录的次数
            String keyName = log.getKey();
            ErrorLogEvent exist = buffer.get(keyName);
            if (exist != null) {
                exist.merge((ErrorLogEvent) log);
            } else {
                buffer.put(keyName, (ErrorLogEvent) log);
            }

            // Only the first record starts the timer, because scheduleFlush sets its flag.
            scheduleFlush();
        }
    }

    /**
     * 格式化日志，用做最终上报
     */
    public static List formatLogs(Map<String, ErrorLogEvent> mappings) {
        InternalLogger.debug("LOGSDK_ErrorLogRecorder", "format");
        // A null map gives null; an empty map gives an empty list.
        if (mappings == null) {
            InternalLogger.debug("LOGSDK_ErrorLogRecorder", "format, no logs");
            return null;
        } else {
            ArrayList formatList = new ArrayList<>();
            MapUtil.forEach(mappings, new ErrorLogCollector(formatList));
            return formatList;
        }
    }
}
