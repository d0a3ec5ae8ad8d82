/*
 * Forwards exceptions reported from Dart to the crash-report library over the "flutter/crash"
 * channel. onMethodCall accepts only "postCatchedException", and postException reads the message,
 * detail and data map, posts them, and answers null.
 */
package app.flutter.channel;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CrashReportPlugin extends BasePlugin {

  public final Logger logger = LoggerFactory.getLogger("CrashReportPlugin");

  @NotNull
  @Override
  public String getChannelName() {
    return "flutter/crash";
  }

  public final void postException(@NotNull final MethodCall call, @NotNull final Result result) {
    final String message = call.argument("crash_message");
    final String detail = call.argument("crash_detail");
    final Map<String, String> data = call.argument("crash_data");
    if (logger.isDebugEnabled()) {
      logger.debug("postException, message " + message + ", detail " + detail);
    }
    // The category number and the "FlutterException" type name are fixed, so every report from
    // Dart is filed under the same type. The reply is sent right after the post call, and nothing
    // the post returns changes it.
    CrashReport.postException(8, "FlutterException", message, detail, data);
    result.success(null);
  }

  @Override
  public void onMethodCall(@NotNull final MethodCall call, @NotNull final Result result) {

    if (logger.isInfoEnabled()) {
      logger.info(call.method + " call");
    }
    if (Intrinsics.areEqual(call.method, "postCatchedException")) {
      this.postException(call, result);
    } else {
      result.notImplemented();
    }
  }

}
