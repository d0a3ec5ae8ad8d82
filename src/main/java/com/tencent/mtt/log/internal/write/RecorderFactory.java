/*
 * Keeps one recorder per event prefix in a shared map and creates it on first request. Lookup and
 * creation run under one lock, so concurrent callers get the same instance. Error and performance
 * prefixes are supported; any other prefix gets null.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.InternalLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件收集器的构造工厂. 依照不同的事件类型, 创建不同的收集handler.
 * 保证多线程下 收集器的同一性, 仅为每种类型的事件, 提供一个收集器.
 * @hide
 */

public enum RecorderFactory {

    INSTANCE;

    public final Map<String, EventRecorder> mRecordHandlers = new ConcurrentHashMap<>();

    public EventRecorder getRecorder(LogEvent event, Looper looper) {
        String eventType = event.getPrefix();
        // Null or empty prefixes throw before the lock is taken.
        if (TextUtils.isEmpty(eventType)) {
            throw new IllegalArgumentException("event type cant be empty!!");
        }

        synchronized (mRecordHandlers) {
            EventRecorder recorder = mRecordHandlers.get(eventType);
            if (recorder == null) {
                boolean found = false;
                if (ErrorLogEvent.isErrorLogType(eventType)) {
                    found = true;
                    // The looper is used only when the recorder is first created; later calls get
                    // the existing recorder whatever looper they pass.
                    recorder = new ErrorLogRecorder(looper);
                    mRecordHandlers.put(eventType, recorder);
                } else if (PerfEventTypeChecker.isPerfEventType(eventType)) {
                    found = true;
                    recorder = new PerfEventRecorder(looper);
                    mRecordHandlers.put(eventType, recorder);
                }
                // Nothing is stored, so an unsupported type logs and returns null on each call.
                if (!found) {
                    InternalLogger.error("LOGSDK_RecorderFactory", "not implemented! " + eventType);
                }
            }
            return recorder;
        }
    }

}
