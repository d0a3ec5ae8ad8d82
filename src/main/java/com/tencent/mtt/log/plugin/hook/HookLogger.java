/*
 * Turns the JSON record that the hook entry produces for each hooked call into a block of reserved
 * log lines under a fixed business tag, framed by BEGIN and END markers. Helpers render the
 * parameter array and the captured Throwable as readable text, while running messages pass
 * straight through.
 */
package com.tencent.mtt.log.plugin.hook;

import com.tencent.mtt.hookplugin.ILogger;
import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.utils.DebugFlags;
import com.tencent.mtt.log.utils.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;

public class HookLogger
  implements ILogger
{
  public final String tag;
  
  public HookLogger(String tag)
  {
    this.tag = ((String)Preconditions.checkNotNull(tag));
  }
  
  /**
   * Null gives an empty string; otherwise elements are joined with commas inside brackets, e.g.
   * [1,"a"] gives [1,a] and an empty array gives [].
   */
  public static String formatParams(JSONArray params)
  {
    if (params == null) {
      return "";
    }
    Object[] values = new Object[params.length()];
    for (int i = 0; i < values.length; i++) {
      values[i] = params.opt(i);
    }
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    for (int i = 0; i < values.length; i++)
    {
      // separator only between elements, not right after the opening bracket
      if (i > 0) {
        builder.append(",");
      }
      builder.append(values[i].toString());
    }
    builder.append("]");
    return builder.toString();
  }
  
  public static String formatStackTrace(Throwable throwable)
  {
    if (throwable == null) {
      return "";
    }
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    // skip the leading frames that belong to the hook framework itself
    int start = 0;
    // Counting stops at the first frame outside the hook framework, and later framework frames are
    // kept: frames HookManager.a, an epic art frame, Foo.bar, HookManager.b give start 2 and print
    // Foo.bar and HookManager.b; if every frame matches, the result is empty.
    for (StackTraceElement element : stackTrace)
    {
      String frame = element.toString();
      if ((!frame.startsWith("me.weishu.epic.art")) && (!frame.contains("com.taobao.android.dexposed")) && (!frame.contains("HookManager"))) {
        break;
      }
      start++;
    }
    StringBuilder builder = new StringBuilder();
    for (int i = start; i < stackTrace.length; i++)
    {
      builder.append("\t");
      builder.append(stackTrace[i].toString());
      builder.append("\n");
    }
    return builder.toString();
  }
  
  private void printLog(String logTag, String message)
  {
    // Every line goes to the reserved log with this.tag as business tag, which DynamicHookPlugin
    // sets to #HOOKDBG.
    LogSdkExt.printReservedLog(logTag, this.tag, message);
  }
  
  @Override
  public void logData(String logTag, JSONObject data)
  {
    String error;
    // An empty tag or a null record is reported only to the internal log and prints nothing.
    if (DebugFlags.isEmpty(logTag))
    {
      error = "logData, tag cant be empty";
    }
    else if (data == null)
    {
      error = "logData, jsonObj cant be null";
    }
    else
    {
      try
      {
        long timestamp = data.optLong("timestamp");
        long threadId = data.optLong("threadId");
        String threadName = data.optString("threadName", "");
        String hookType = data.optString("hookType", "");
        JSONArray parameters = data.optJSONArray("parameters");
        Object returnValue = data.opt("return");
        // The record carries live objects, not only JSON values: a Throwable for the stack and a
        // Class for the hooked class. Any exception while reading or printing, such as a failed
        // cast, is logged under its own tag, and lines already printed stay.
        Throwable stack = (Throwable)data.opt("stack");
        String hookedMethod = (String)data.opt("hookedMethod");
        Object instance = data.opt("this");
        Class hookedClass = (Class)data.opt("hookedClass");
        printLog(logTag, ">>>HOOK INFO BEGIN>>>");
        printLog(logTag, "TIME_STAMP: " + timestamp + ", THREAD_NAME: " + threadName + ", THREAD_ID: " + threadId + ", HOOK_TYPE: " + hookType);
        printLog(logTag, "INSTANCE: " + instance);
        printLog(logTag, "CLAZZ: " + hookedClass.getCanonicalName());
        printLog(logTag, "METHOD: " + hookedMethod);
        printLog(logTag, "PARAMS: " + formatParams(parameters));
        printLog(logTag, "RETURN_VALUE: " + returnValue);
        printLog(logTag, "CALL_STACK: " + formatStackTrace(stack));
        printLog(logTag, "<<<HOOK INFO END<<<");
      }
      catch (Exception e)
      {
        printLog("LOGSDK_HookLoggerImpl", "logData error: " + e.getMessage());
      }
      return;
    }
    InternalLogger.error("LOGSDK_HookLoggerImpl", error);
  }
  
  @Override
  public void logRunningInfo(String logTag, String message)
  {
    printLog(logTag, message);
  }
}
