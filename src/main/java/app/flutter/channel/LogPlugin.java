/*
 * Bridges Dart logging to the native logger and lets the user share the log directory as a zip.
 * onMethodCall maps "d", "i" and "e" to debug, info and error, and "v" also to debug, each line
 * formatted as "[tag]-msg"; these log calls return without answering result. "shareLog" zips the
 * log directory through DelayedExecutor.execute, starts a send Intent for the zip, and answers
 * Dart from a posted Runnable. The application Context is taken in onAttachedToActivity and
 * cleared on detach, and shareLog refuses to run without it.
 */
package app.flutter.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.logging2.FilePaths;
import app.core.executor.DelayedExecutor;
import app.util.IntentUtils;
import app.util.ZipUtils;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogPlugin extends BasePlugin {

  public final Logger logger = LoggerFactory.getLogger("FlutterLog");

  /**
   * Holds the application Context rather than the Activity, so keeping it during the background
   * zip does not hold an Activity; null outside attach.
   */
  public Context context;

  @NotNull
  @Override
  public String getChannelName() {
    return "flutter_base/log";
  }

  @Override
  public void onAttachedToActivity(@NotNull final ActivityPluginBinding binding) {
    super.onAttachedToActivity(binding);
    final Activity activity = binding.getActivity();
    this.context = activity.getApplicationContext();
  }

  @Override
  public void onDetachedFromActivity() {
    super.onDetachedFromActivity();
    this.context = null;
  }

  @Override
  public void onMethodCall(@NotNull final MethodCall call, @NotNull final Result result) {

    final String method = call.method;
    if (method != null) {
      // The hash value only narrows the match. Each case confirms with equals, so an unknown name
      // that shares a hash falls through to notImplemented below.
      switch (method.hashCode()) {
        case 100: {
          if (method.equals("d")) {
            this.logger.debug(this.formatLogMessage(call));
            return;
          }
          break;
        }
        case 101: {
          if (method.equals("e")) {
            this.logger.error(this.formatLogMessage(call));
            return;
          }
          break;
        }
        case 105: {
          if (method.equals("i")) {
            this.logger.info(this.formatLogMessage(call));
            return;
          }
          break;
        }
        case 118: {
          if (method.equals("v")) {
            this.logger.debug(this.formatLogMessage(call));
            return;
          }
          break;
        }
        case -743777563: {
          if (method.equals("shareLog")) {
            this.shareLog(result);
            return;
          }
          break;
        }
      }
    }
    result.notImplemented();
  }

  public final String formatLogMessage(final MethodCall call) {
    // Arguments are concatenated as they come, so a missing tag or msg prints as "null". For tag
    // "net" and msg "ok" the line is "[net]-ok".
    return "[" + call.argument("tag") + "]-" + call.argument("msg");
  }

  /**
   * Returns the zip file, or null when the log directory is missing or compression throws. Each
   * null case shows a toast first (on the main thread: this runs on a worker).
   */
  public final File zipLogs() {
    return zipLogs(this.context);
  }

  /**
   * Takes the Context as a parameter so the worker in shareLog keeps using the one it captured,
   * even if detach clears the field in the meantime.
   */
  private File zipLogs(final Context ctx) {
    final String logsPath = FilePaths.getLogDirectory(ctx);
    final File file = new File(logsPath);
    if (!file.exists()) {
      DelayedExecutor.post(() -> Toast.makeText(ctx, "日志目录为空", Toast.LENGTH_LONG).show());
      return null;
    } else {
      // The zip path is logsPath with the current time in milliseconds and "_log.zip" appended
      // directly, so each share in a new millisecond writes a new file.
      final StringBuilder sb = new StringBuilder();
      sb.append(logsPath);
      sb.append(System.currentTimeMillis());
      sb.append("_log.zip");
      final String zipPath = sb.toString();
      try {
        ZipUtils.compressFile(logsPath, zipPath);
        return new File(zipPath);
      } catch (final IOException e) {
        DelayedExecutor.post(() -> Toast.makeText(ctx, "压缩日志异常", Toast.LENGTH_LONG).show());
        this.logger.warn("compress log fail ", e);
        return null;
      }
    }
  }

  public final void shareLog(final Result result) {
    final Context appContext = this.context;
    // Checked before any background work starts; code "-1002" tells Dart the plugin has no
    // attached Activity.
    if (appContext == null) {
      result.error("-1002", "activity destroyed...", null);
      return;
    }
    // Zipping runs off the main thread. The Result is answered later through post,
    // because Flutter expects replies on the platform thread.
    DelayedExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        final File logFile = zipLogs(appContext);
        final Runnable r;
        if (logFile != null && logFile.exists()) {
          final Intent shareIntent = new Intent();
          shareIntent.setAction("android.intent.action.SEND");
          // The intent is started from an application Context, which Android allows only with
          // FLAG_ACTIVITY_NEW_TASK.
          shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          final Uri uri;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N 起通过 FileProvider 共享文件
            final StringBuilder authority = new StringBuilder();
            // The authority is the package name plus ".flutter.file_provider", for example
            // "com.example.app.flutter.file_provider". It must match a FileProvider declared for
            // this app, or getUriForFile throws.
            uri = FileProvider.getUriForFile(appContext, authority.append(appContext.getPackageName()).append(".flutter.file_provider").toString(), logFile);
          } else {
            uri = Uri.fromFile(logFile);
          }

          if (LogPlugin.this.logger.isDebugEnabled()) {
            LogPlugin.this.logger.debug("fileUri " + uri);
          }

          shareIntent.putExtra("android.intent.extra.STREAM", uri);
          shareIntent.setType("application/zip");
          // When no installed app accepts application/zip, a toast is shown instead of starting
          // the intent. Dart still receives success(null), as in every branch here, so the reply
          // does not say whether anything was shared.
          if (!IntentUtils.canHandle(appContext, shareIntent)) {
            DelayedExecutor.post(() -> Toast.makeText(appContext, "没有能发送日志的App", Toast.LENGTH_LONG).show());
            r = new Runnable() {
              @Override
              public final void run() {
                result.success(null);
              }
            };
          } else {
            appContext.startActivity(shareIntent);
            r = new Runnable() {
              @Override
              public final void run() {
                result.success(null);
              }
            };
          }
        } else {
          DelayedExecutor.post(() -> Toast.makeText(appContext, "日志目录为空", Toast.LENGTH_LONG).show());
          r = new Runnable() {
            @Override
            public final void run() {
              result.success(null);
            }
          };
        }

        DelayedExecutor.post(r);
      }
    });
  }

}
