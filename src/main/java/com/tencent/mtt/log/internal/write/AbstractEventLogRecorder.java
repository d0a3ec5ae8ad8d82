/*
 * Base for recorders that buffer events and flush them on the thread of the given Looper. The
 * first scheduleFlush call posts a generic flush after flushDelayMillis. Each generic flush calls
 * flushInternal(null) and then re-posts itself after flushIntervalMillis, so flushing repeats from
 * then on. An overflow flush carries the data to send in msg.obj. Subclasses supply flushInternal
 * and upload.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.log.internal.logging.InternalLogger;

import java.util.List;

/**
 * 抽象一些业务收日志的通用功能
 * 定时、触发上传
 * @hide
 */

public abstract class AbstractEventLogRecorder implements Handler.Callback, EventRecorder {

    public final MyHandler handler;

    public final int maxEntries;
    public final long flushDelayMillis;
    public final long flushIntervalMillis;

    static final int MSG_GENERIC_FLUSH = 4000;
    static final int MSG_OVER_MAX_ENTRIES_FLUSH = 4001;

    public volatile boolean flushScheduled = false;

    public AbstractEventLogRecorder(Looper looper, int maxEntries, long flushDelayMillis, long flushIntervalMillis) {
        handler = new MyHandler(looper, this);
        this.maxEntries = maxEntries;
        this.flushDelayMillis = flushDelayMillis;
        this.flushIntervalMillis = flushIntervalMillis;
    }

    @Override
    public boolean handleMessage(Message msg) {
        InternalLogger.debug("LOGSDK_AbstractEventLogRecorder", "handleMessage, msg: " + msg.what);
        switch (msg.what) {
            case MSG_GENERIC_FLUSH: {
                flushInternal(null);
                // Re-posting here is what makes the flush periodic; a message already in the queue
                // is not posted twice.
                handler.sendDelayed(MSG_GENERIC_FLUSH, flushIntervalMillis);
            }
            break;
            case MSG_OVER_MAX_ENTRIES_FLUSH: {
                flushInternal(msg.obj);
            }
            break;
            default: {
                InternalLogger.warn("LOGSDK_AbstractEventLogRecorder", "handleMessage, unknown msg: " + msg.what);
            }
            break;
        }
        // Returning false lets Handler's own handleMessage run after this one; MyHandler does not
        // override it.
        return false;
    }

    public final void scheduleFlush() {
        // Once the flag is set, later calls post nothing and rely on the repeating flush already
        // started.
        if (!flushScheduled) {
            handler.sendDelayed(MSG_GENERIC_FLUSH, flushDelayMillis);
            flushScheduled = true;
        }
    }

    public abstract void flushInternal(Object obj);

    public abstract void upload(List uploadData);

    public static class MyHandler extends Handler {

        public MyHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }

        public void sendDelayed(int msg, long delayMillis) {
            // Only one pending message per code is kept, so repeated requests before it runs are
            // dropped with a warning.
            if (!this.hasMessages(msg)) {
                this.sendEmptyMessageDelayed(msg, delayMillis);
            } else {
                InternalLogger.warn("LOGSDK_AbstractEventLogRecorder",
                        "MyHandler, sendMessageDelayed, message already exist: " + msg);
            }
        }
    }
}
