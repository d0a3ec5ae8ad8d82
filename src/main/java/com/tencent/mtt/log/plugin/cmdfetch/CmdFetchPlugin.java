/*
 * fetchCmdList does its work on the plugin executor: it builds the query, reads the reply as a
 * JSON array and dispatches each string in order. dispatch walks the interceptors in the order
 * they were added. Interceptors may be added or removed while a dispatch loop is running, because
 * the copy-on-write list lets the loop keep the snapshot it started with.
 */
package com.tencent.mtt.log.plugin.cmdfetch;

import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.LogHost;
import com.tencent.mtt.log.internal.logging.InternalLogger;
import com.tencent.mtt.log.internal.request.LogServerClient;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches commands of the given types from the log server's /cmd (a JSON array of strings) and
 * offers each to the interceptors until one takes it.
 */
public enum CmdFetchPlugin {
  INSTANCE;

  public final List<CmdInterceptor> interceptors = new CopyOnWriteArrayList<>();

  public void addCmdInterceptor(CmdInterceptor interceptor) {
    // Null and duplicate interceptors are ignored, so each one is asked at most once per command.
    if (interceptor != null && !interceptors.contains(interceptor)) {
      interceptors.add(interceptor);
    }
  }

  public void removeCmdInterceptor(CmdInterceptor interceptor) {
    interceptors.remove(interceptor);
  }

  public void fetchCmdList(final List<Integer> cmdTypes) {
    LogSdkExt.getPluginTaskExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          StringBuilder types = new StringBuilder();
          for (Integer type : cmdTypes) {
            // For example, types [3, 7] give "3,7". An empty list gives "types=".
            types.append(types.length() > 0 ? "," : "").append(type);
          }
          JSONArray cmds = new JSONArray(LogServerClient.get("/cmd?types=" + types
              + "&packageName=" + LogHost.INSTANCE.getPackageName()));
          for (int i = 0; i < cmds.length(); i++) {
            dispatch(cmds.getString(i));
          }
        } catch (Exception e) {
          InternalLogger.exception("LOGSDK_CmdFetchPlugin", "fetchCmdList, failed: ", e);
        }
      }
    });
  }

  void dispatch(String cmd) {
    for (CmdInterceptor interceptor : interceptors) {
      if (interceptor.handleCmd(cmd)) {
        // The first interceptor that returns true ends the search. If none does, the command is
        // dropped silently.
        return;
      }
    }
  }

  public interface CmdInterceptor {
    boolean handleCmd(String cmd);
  }
}
