/*
 * Robolectric tests of the log SDK against a loopback LogSdkServer. start() marks external storage
 * as mounted, then runs coreInit and postInit, and tearDown exits the launcher before the server
 * closes. The tests cover separate log files per business tag, uploads limited to one tag, a log
 * interceptor after stop, the debug window once overlays are allowed, merging and delayed
 * reporting of error events, plugins started and stopped by server commands, settings read back
 * from their files, and refused starts. Background work is awaited in real time, and delayed work
 * by moving the main looper's clock.
 */
package com.tencent.mtt.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.PostInitTask;
import com.tencent.mtt.log.internal.SdkLauncher;
import com.tencent.mtt.log.internal.preference.LogSdkSettings;
import com.tencent.mtt.log.internal.preference.MultiProcessSdkPreference;
import com.tencent.mtt.log.internal.preference.SdkPreference;
import com.tencent.mtt.log.internal.write.ErrorLogEvent;
import com.tencent.mtt.log.internal.write.EventRecorder;
import com.tencent.mtt.log.internal.write.LogWriter;
import com.tencent.mtt.log.internal.write.RecorderFactory;
import com.tencent.mtt.hookplugin.ILogger;
import com.tencent.mtt.log.plugin.hook.DynamicHookPlugin;
import com.tencent.mtt.log.plugin.hook.debugwindow.DebugWindowManager;
import com.tencent.mtt.log.plugin.loginterceptor.LogInterceptorPlugin;
import com.tencent.mtt.log.utils.FileUtil;
import com.tencent.mtt.stub.LogSdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LogSdkTest {

  private Application app;
  private LogSdkServer server;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    server = new LogSdkServer().use();
  }

  @After
  public void tearDown() {
    // Exits before the server closes so the next test starts the launcher from nothing.
    SdkLauncher.exit();
    server.close();
  }

  private void start() {
    // Without mounted storage coreInit is refused with 7004, as the last test shows.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The guid and user given here make up the "guid-1]user-1[" value seen in the error report.
    SdkLauncher.coreInit(app, null, null, "guid-1", "user-1");
    SdkLauncher.postInit();
    assertTrue(SdkLauncher.isReady());
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Up to 100 sleeps of 50 ms, about 5 s, in real time; the looper's clock is not moved.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Concatenates every file in dir whose name starts with prefix, so a tag's lines are found even
   * when they are split across files.
   */
  private static String read(File dir, String prefix) throws Exception {
    StringBuilder text = new StringBuilder();
    for (File file : dir.listFiles()) {
      if (file.getName().startsWith(prefix)) {
        text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      }
    }
    return text.toString();
  }

  @Test
  public void startWritesLinesPerBusinessAndUploadsOnlyTheFilteredOnes() throws Exception {
    start();
    // A line with the "#HOOKDBG" tag goes to its own LogSDK-HOOKDBG_ file; a null tag goes to the
    // main file.
    LogSdkExt.printReservedLog("TagA", "#HOOKDBG", "hello one");
    LogSdkExt.printReservedLog("TagB", null, "hello two");
    // Flushed so the lines are on disk before the files are read.
    LogWriter.flush(null);

    File dir = FileUtil.getLogSdkDir(app, "xlog");
    assertTrue(read(dir, "LogSDK-HOOKDBG_").contains("TagA: hello one"));
    String main = read(dir, "LogSDK-main_");
    // Each main-file line starts with its level letter, "I " for these lines, and the tagged line
    // must stay out of this file.
    assertTrue(main.startsWith("I ") && main.contains("TagB: hello two"));
    assertFalse(main.contains("hello one"));

    // Only the HOOKDBG file is sent, once, carrying this string as its search tag.
    DynamicHookPlugin.uploadDebugLog("online_debug_on");
    await(() -> !server.uploads.isEmpty());
    LogSdkServer.Upload upload = server.uploads.get(0);
    assertEquals(1, server.uploads.size());
    assertTrue(upload.fileName.startsWith("LogSDK-HOOKDBG_"));
    assertEquals("online_debug_on", upload.searchTag);
    assertTrue(new String(upload.content, StandardCharsets.UTF_8).contains("hello one"));
  }

  @Test
  public void aStoppedLogInterceptorKeepsNoMoreCalls() throws Exception {
    start();
    LogInterceptorPlugin interceptor = LogInterceptorPlugin.INSTANCE;
    interceptor.start(app);
    ILogger hooked = (ILogger) interceptor.hookPlugin; // what an installed hook calls
    // The JSON parameters are the tag and then the message, as a Log.d hook would pass them.
    hooked.logData("Log.d", new JSONObject().put("parameters", new JSONArray().put("TagC").put("while on")));
    interceptor.stop();
    hooked.logData("Log.d", new JSONObject().put("parameters", new JSONArray().put("TagC").put("after stop")));
    LogWriter.flush(null);
    String kept = read(FileUtil.getLogSdkDir(app, "xlog"), "LogSDK-LOGINTERCEPTOR_");
    assertTrue(kept.contains("while on"));
    assertFalse(kept.contains("after stop"));
  }

  @Test
  public void theDebugWindowShowsOnceOverlaysAreAllowed() {
    start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DebugWindowManager.INSTANCE.showDebugWindow(activity, "s1"); // no overlay permission yet: it is asked for
    ShadowSettings.setCanDrawOverlays(true);
    DebugWindowManager.INSTANCE.showDebugWindow(activity, "s1");
    // The window is shown when its root layout has been attached to a parent.
    assertTrue(DebugWindowManager.INSTANCE.debugWindow.rootLayout.getParent() != null);
  }

  @Test
  public void errorLogsOfOneKeyAreMergedAndReported() throws Exception {
    start();
    Looper main = Looper.getMainLooper();
    // The event passed here only selects the recorder; it is not counted, since code 7 ends with a
    // count of 2 from the two record calls.
    EventRecorder recorder = RecorderFactory.INSTANCE.getRecorder(new ErrorLogEvent("pay", "net", 7, "x"), main);
    recorder.record(new ErrorLogEvent("pay", "net", 7, "timeout"));
    recorder.record(new ErrorLogEvent("pay", "net", 7, "timeout again"));
    recorder.record(new ErrorLogEvent("pay", "db", 8, "locked"));

    // After 9 s of looper time, plus 300 ms of real time for any upload thread, nothing has been
    // sent; one more second brings the report, so it goes out between 9 and 10 s.
    shadowOf(main).idleFor(Duration.ofSeconds(9));
    Thread.sleep(300);
    assertTrue(server.reports.isEmpty());
    shadowOf(main).idleFor(Duration.ofSeconds(1));
    await(() -> !server.reports.isEmpty());

    JSONObject report = server.reports.get(0);
    assertEquals("PangolinErrorReport", report.getString("type"));
    assertEquals("guid-1]user-1[", report.getString("guid"));
    JSONArray items = report.getJSONArray("items");
    assertEquals(2, items.length());
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      int code = item.getJSONObject("content").getInt("errorCode");
      // Events with the same key are merged: code 7 was recorded twice and keeps its first message
      // "timeout", while code 8 was recorded once with "locked".
      assertEquals(code == 7 ? 2 : 1, item.getInt("count"));
      assertEquals(code == 7 ? "timeout" : "locked", item.getJSONObject("content").getString("errorMsg"));
    }
  }

  @Test
  public void remoteCommandsStartAndStopThePlugin() throws Exception {
    // Command 1 for plugin 9 is served before start so that post-init work can pick it up.
    server.setPluginCommands(new JSONArray("[{\"pluginId\":9,\"command\":1}]"));
    start();
    assertFalse(DynamicHookPlugin.activated.get());
    // Moving the looper by 5 s lets the post-init work fetch and apply the commands.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    await(DynamicHookPlugin.activated::get);

    // Command 2 for plugin 9 must turn it off; running PostInitTask again fetches the new list.
    server.setPluginCommands(new JSONArray("[{\"pluginId\":9,\"command\":2},{\"pluginId\":5,\"command\":1}]"));
    new PostInitTask().run();
    await(() -> !DynamicHookPlugin.activated.get());
  }

  @Test
  public void settingsAreKeptInTheirFiles() throws Exception {
    start();
    LogSdkSettings.setTagWhiteList(new HashSet<>(Arrays.asList("pay", "net")));
    LogSdkSettings.saveUploadCommandList("cmd-list-1");

    // New preference singletons drop any in-memory values, so the reads below come from the stored
    // files.
    SdkPreference.SdkHolder.instance = new SdkPreference();
    MultiProcessSdkPreference.MultiProcessHolder.instance = new MultiProcessSdkPreference();
    assertEquals(new HashSet<>(Arrays.asList("pay", "net")), LogSdkSettings.getTagWhiteList());
    assertEquals("cmd-list-1", LogSdkSettings.getSavedUploadCommandList());
    // The white list is also stored in the "LogSDKSettings" shared preferences under this key.
    Set<String> shared = app.getSharedPreferences("LogSDKSettings", 0)
        .getStringSet("key_logsdk_log_tag_filter_white_list_set", null);
    assertEquals(2, shared.size());
  }

  @Test
  public void startIsRefusedWithoutStorageOrContext() {
    // Storage has not been marked mounted yet, so coreInit fails with 7004, and postInit then does
    // nothing.
    SdkLauncher.coreInit(app, "p", "1", "g", "u");
    assertFalse(SdkLauncher.isCoreInitialized());
    assertEquals(7004, SdkLauncher.initErrorCode.get());
    SdkLauncher.postInit();
    assertFalse(SdkLauncher.isPostInitialized());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // A null context fails with 7001 even with storage mounted.
    SdkLauncher.coreInit(null, "p", "1", "g", "u");
    assertFalse(SdkLauncher.isCoreInitialized());
    assertEquals(7001, SdkLauncher.initErrorCode.get());
  }
}
