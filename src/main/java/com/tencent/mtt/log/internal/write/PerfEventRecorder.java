/*
 * Buffers each event's report entry without merging. Once the buffer holds more than maxEntries,
 * the whole list goes out in a MSG_OVER_MAX_ENTRIES_FLUSH message and record starts a new list. A
 * scheduled flush arrives with no list and swaps out the current buffer under bufferLock. Either
 * path ends in one upload of that list.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Looper;

import com.tencent.mtt.log.internal.report.ReportUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects performance events unmerged and reports them on the same schedule as error logs.
 */
public class PerfEventRecorder extends AbstractEventLogRecorder {

  public final Object bufferLock = new Object();
  public List<String> buffer = new ArrayList<>();

  public PerfEventRecorder(Looper looper) {
    super(looper, 20, 10000, 30000);
  }

  @Override
  public void record(LogEvent event) {
    synchronized (bufferLock) {
      buffer.add(event.buildLogContent());
      if (buffer.size() > maxEntries) {
        handler.sendMessage(handler.obtainMessage(MSG_OVER_MAX_ENTRIES_FLUSH, buffer));
        // The list that was sent is no longer touched here, so the handler owns it.
        buffer = new ArrayList<>();
      }
      scheduleFlush();
    }
  }

  @Override
  public void flushInternal(Object obj) {
    List list = (List) obj;
    // A null list means a timed flush, so the live buffer is taken instead. It may be empty.
    if (list == null) {
      synchronized (bufferLock) {
        list = buffer;
        buffer = new ArrayList<>();
      }
    }
    upload(list);
  }

  @Override
  public void upload(List uploadData) {
    ReportUploader.INSTANCE.upload(uploadData, "PangolinPerfReport");
  }
}
