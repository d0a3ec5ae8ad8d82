package com.tencent.mtt.log.plugin.onlinedebug;

import android.graphics.Bitmap;

import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.access.UploadSetting;

/**
 * Saves the capture, notes it in the "#ONLINEDBG" log, and uploads the image with the logs of the
 * given businesses (all logs when none is given), under the debug session's id.
 */
public class UploadCaptureTask implements Runnable {

  public final Bitmap bitmap;
  public final CaptureRecord record;
  public final String[] tags;

  public UploadCaptureTask(Bitmap bitmap, CaptureRecord record, String[] tags) {
    this.bitmap = bitmap;
    this.record = record;
    this.tags = tags;
  }

  @Override
  public void run() {
    String file = CapturesStorage.saveImage(bitmap, record);
    if (file == null) {
      return;
    }
    LogSdkExt.printReservedLog("LOGSDK_OnlineDebugPlugin", "#ONLINEDBG",
        record.action.actionType + " " + record.action.viewDescription + " on " + record.page + ": " + file);
    UploadSetting setting = new UploadSetting();
    setting.setSearchTag(record.debugId);
    setting.setUploadBusinessFilter(tags);
    setting.setUploadIgnoreNetwork(true);
    setting.setIgnoreUploadFrequencyControl(true);
    setting.addExtraFile(file);
    Logs.upload(setting, null);
  }
}
