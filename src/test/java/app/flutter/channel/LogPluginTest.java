/*
 * Checks the log plugin: Dart log calls are written by the app's logger into app.log in the log
 * directory, and shareLog zips the logs and offers them through a SEND intent with a file-provider
 * URI. The logger is initialised on an existing directory before the plugin is added. Sharing is
 * tried with no activity, which fails, then with an activity but no app taking a zip, which shows
 * a toast, then with a receiving activity registered.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.core.logging.LogManager;
import app.logging2.FilePaths;

import io.flutter.DartDriver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogPluginTest {

    @Test
    public void dartLinesReachTheLogFileAndTheZippedLogsAreShared() throws Exception {
        PluginHost host = new PluginHost();
        File dir = new File(FilePaths.getLogDirectory(host.app));
        // The directory is created before init so the logger can open app.log in it.
        dir.mkdirs();
        LogManager.init(dir.getPath(), false); // as the application's start does (initLogback)
        host.add(new LogPlugin());
        // The log methods send no reply, so each call waits only 200 ms and its done stays false.
        host.dart.timeoutMs = 200; // the log methods never answer

        assertFalse(host.dart.call("flutter_base/log", "i", Map.of("tag", "net", "msg", "connected")).done);
        host.dart.call("flutter_base/log", "e", Map.of("tag", "pay", "msg", "refused"));
        // The file is read right after the calls, so the lines are expected to be written by then.
        String log = new String(Files.readAllBytes(new File(dir, "app.log").toPath()), StandardCharsets.UTF_8);
        // Expected format: the level padded to five characters, the logger name FlutterLog, then
        // "[tag]-msg".
        assertTrue(log, log.contains("INFO  FlutterLog - [net]-connected"));
        assertTrue(log, log.contains("ERROR FlutterLog - [pay]-refused"));

        host.dart.timeoutMs = 10_000;
        DartDriver.Reply noActivity = host.dart.call("flutter_base/log", "shareLog", null);
        // Sharing needs an activity; without one it is refused with "-1002".
        assertEquals("-1002", noActivity.errorCode);

        host.withActivity();
        assertTrue(host.dart.call("flutter_base/log", "shareLog", null).done); // no app takes it: told by a toast
        // With no app able to take the zip the call still completes, and the user is told by the
        // toast text checked here.
        assertEquals("没有能发送日志的App", ShadowToast.getTextOfLatestToast());

        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        pm.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        // This activity accepts SEND of "application/zip", so the share intent now has a target.
        send.addDataType("application/zip");
        pm.addIntentFilterForActivity(mail, send);

        DartDriver.Reply shared = host.dart.call("flutter_base/log", "shareLog", null);
        assertTrue(shared.done);
        // A null error code means the call succeeded.
        assertEquals(null, shared.errorCode);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        Uri uri = started.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tordarel.oversea.flutter.file_provider", uri.getAuthority());
        // The zip is looked up in the files directory by the URI's last path segment.
        File zipped = new File(host.app.getFilesDir(), uri.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipped))) {
            ZipEntry entry = zip.getNextEntry();
            // The first entry in the archive is expected to be the app.log file.
            assertTrue(entry.getName(), entry.getName().endsWith("app.log"));
        }
    }
}
