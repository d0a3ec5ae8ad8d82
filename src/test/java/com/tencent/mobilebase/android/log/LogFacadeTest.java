/*
 * Tests the Log facade: every extra logger receives each line even when the default logger's level
 * keeps it out of logcat (seen through ShadowLog), and error with a throwable puts the formatted
 * message ahead of the stack trace.
 */
package com.tencent.mobilebase.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogFacadeTest {

  @Test
  public void everyLoggerGetsTheLineWhenLogcatFiltersIt() {
    final List<String> lines = new ArrayList<>();
    // Four extra loggers, so each log call adds four lines: 4 after the info call and 8 after the
    // error call.
    for (int i = 0; i < 4; i++) {
      Log.addExtraLogger(new Logger() {
        @Override public boolean open() { return true; }
        @Override public boolean close() { return true; }
        @Override public boolean flush() { return true; }
        @Override public boolean write(int level, String tag, String message, Map<String, String> params) {
          return lines.add(tag + ": " + message);
        }
      });
    }
    // At error level, the info line below reaches only the extra loggers.
    Log.DEFAULT_LOGGER.setLogLevel(Logger.LOG_LEVEL_ERROR);
    Log.info("Pay", "paid 3");
    assertEquals(4, lines.size());
    assertEquals("Pay: paid 3", lines.get(0));
    assertTrue(ShadowLog.getLogsForTag("Pay").isEmpty());

    Log.error("Pay", "failed");
    assertEquals("failed", ShadowLog.getLogsForTag("Pay").get(0).msg);
    assertEquals(8, lines.size());
  }

  @Test
  public void errorWithThrowableFormatsTheMessageBeforeTheTrace() {
    // Only "failed %d" is formatted with 3; the "%" inside the exception's message must come
    // through as plain text.
    Log.error("Disk", new IllegalStateException("disk 100% full"), "failed %d", 3);
    String logged = ShadowLog.getLogsForTag("Disk").get(0).msg;
    assertTrue(logged, logged.startsWith("failed 3\n") && logged.contains("disk 100% full"));
  }
}
