/*
 * A single enum instance holds at most one DebugWindow and the id of the active debug session.
 * showDebugWindow records the session, builds the panel and registers itself as the panel's
 * listener. The panel's events then come back through onEvent and handleEvent: 1000 fills in the
 * status text, 1001 drops the panel reference, and 2000 ends the session. Ending a session sends a
 * JSON response through LogSdkExt.handleAiseeDebugCmd.
 */
package com.tencent.mtt.log.plugin.hook.debugwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.mtt.log.action.ActionHub;
import com.tencent.mtt.log.access.LogSdkExt;
import com.tencent.mtt.log.internal.LogContext;
import com.tencent.mtt.log.internal.logging.InternalLogger;

import org.json.JSONObject;

/**
 * DebugWindowManager
 */
public enum DebugWindowManager implements ActionHub.ActionListener {
    INSTANCE;

    /**
     * Non-null from creation until the panel reports 1001.
     */
    public DebugWindow debugWindow = null;

    /**
     * Null means no debug session is running.
     */
    public String sessionId = null;

    private void reset() {
        InternalLogger.debug("LOGSDK_DebugWindowManager", "reset");
        debugWindow = null;
    }

    /**
     * Either button ends the session and clears sessionId. On the close path the window reference
     * is already null here, so only stopDebug runs.
     */
    private void handleAction(String action) {
        if (TextUtils.equals("action_stop_debug", action)
                || TextUtils.equals("action_close_window", action)) {
            stopDebug(sessionId);
            if (debugWindow != null) {
                debugWindow.setStatusText("");
            }
            // set null 表示「调试结束」
            sessionId = null;
        }
    }

    /**
     * Sends {"responseType":2,"responseResult":1} together with {"debugId":<id>,"receiver":""}. A
     * null id is skipped with a warning, and JSON or command errors are logged rather than thrown.
     */
    public static void stopDebug(String debugSessionId) {
        InternalLogger.debug("LOGSDK_DebugWindowManager",
                "stopDebug, debugSessionId: " + debugSessionId);

        if (debugSessionId == null) {
            InternalLogger.warn("LOGSDK_DebugWindowManager", "stopDebug, debugSessionId cant be null!");
            return;
        }

        try {
            // params
            JSONObject baseObj = new JSONObject();
            baseObj.put("responseType", 2);
            baseObj.put("responseResult", 1);

            // debug cmd debugContent
            JSONObject contentObj = new JSONObject();
            contentObj.put("debugId", debugSessionId);
            contentObj.put("receiver", "");

            LogSdkExt.handleAiseeDebugCmd(baseObj.toString(), contentObj.toString());
        } catch (Exception e) {
            InternalLogger.exception("LOGSDK_DebugWindowManager", "stopDebug", e);
        }
    }

    public void showDebugWindow(Context context, String debugSessionId) {
        if (TextUtils.isEmpty(debugSessionId)) {
            InternalLogger.error("LOGSDK_DebugWindowManager",
                    "showDebugWindow, debugSessionId cant be empty");
            return;
        }

        if (context == null) {
            InternalLogger.warn("LOGSDK_DebugWindowManager",
                    "showDebugWindow, context is null, use sdk context instead");
            context = LogContext.getContext();
        }

        // Switching to a different id stops the previous session first; asking for the same id
        // again stops nothing.
        if (sessionId != null && !TextUtils.equals(sessionId, debugSessionId)) {
            stopDebug(sessionId);
        }
        sessionId = debugSessionId;

        // If a panel already exists, it is reused and only its status text changes to the new
        // session.
        if (debugWindow != null) {
            InternalLogger.warn("LOGSDK_DebugWindowManager",
                    "showDebugWindow, already visible, nothing to do");
            if (debugWindow != null) {
                debugWindow.setStatusText("正在调试...\n会话ID: " + sessionId);
            }
            return;
        }

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager == null) {
            InternalLogger.error("LOGSDK_DebugWindowManager", "showDebugWindow, windowManager cant be null");
            return;
        }

        debugWindow = new DebugWindow(context, windowManager);
        // The listener is registered before show, because show can dispatch 1000 or 1001 straight
        // away. If the overlay permission is missing, the 1001 clears debugWindow, while sessionId
        // stays set.
        debugWindow.addListener(DebugWindowManager.this);
        debugWindow.show(context);
    }

    public void handleEvent(DebugEvent event) {
        InternalLogger.debug("LOGSDK_DebugWindowManager",
                "onEvent, eventAction: " + event.action);
        switch (event.code) {
            // action
            case 2000:
                handleAction(event.action);
                break;
            // window added
            case 1000:
                if (debugWindow != null) {
                    debugWindow.setStatusText("正在调试...\n会话ID: " + sessionId);
                }
                break;
            // window removed
            case 1001:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object eventObj) {
        // Any object other than a DebugEvent fails this cast with a ClassCastException.
        DebugEvent event = (DebugEvent) eventObj;
        handleEvent(event);
    }
}
