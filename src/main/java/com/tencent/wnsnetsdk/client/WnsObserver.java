/*
 * Base class for receivers of SDK events. update takes the Message delivered through
 * java.util.Observer and dispatches on message.what to one of the abstract callbacks. Extras come
 * in arg1 and arg2 or in the Bundle under event.extra and event.extra2, and a missing Bundle
 * yields null, 0 or a default instead of failing. Setting and monitor events are handled here
 * directly, through SettingManager, SettingDB and MonitorHelper. Any what code not listed goes to
 * onOtherEvent.
 */
package com.tencent.wnsnetsdk.client;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.common.handles.SettingHandler;
import com.tencent.wnsnetsdk.common.setting.SettingDB;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.data.Const;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class WnsObserver implements Observer, Const.Event {
    public static final String TAG = "WnsObserver";

    public abstract void onConfigUpdate(Map<String, Map<String, Object>> map);

    public abstract void onExpVersionLimit(int serverPushType, String uin, String promptMessage);

    public abstract void onInternalError(int code, String reason);

    public abstract void onOtherEvent(Message message);

    public abstract void onServerStateUpdate(int serverState, int reason);

    public abstract void onServiceConnected(long uin);

    public abstract void onStateCheck(String uid, boolean isAnonymous, int wnsCode, int bizCode, int scene);

    public abstract void onSuicideTime(int pid);

    public abstract void onWnsHeartbeat(int interval, int errCode, long uin);

    public abstract void onlineStateUpdate();

    @Override
    public void update(Observable observable, Object data) {
        long value = 0;
        // Anything other than a non-null Message is logged at info level and ignored.
        if (data == null || !(data instanceof Message)) {
            WnsLogUtils.autoTrace(TraceLevel.INFO, TAG, "recv notify  data invalid " + data, null);
            return;
        }
        Message message = (Message) data;
        if (message.peekData() != null) {
            // The class loader is set before any getSerializable call so the Bundle can unparcel
            // this app's classes, such as the config Map.
            message.peekData().setClassLoader(getClass().getClassLoader());
        }
        switch (message.what) {
            case 1:
                Map configMap;
                if (message.peekData() == null) {
                    configMap = null;
                } else {
                    configMap = (Map) message.peekData().getSerializable("event.extra");
                }
                onConfigUpdate(configMap);
                return;
            case 4:
                onSuicideTime(message.arg1);
                return;
            case 6:
                onServerStateUpdate(message.arg1, message.arg2);
                return;
            case 8:
                int interval = message.arg1;
                int errCode = message.arg2;
                String extra2;
                if (message.peekData() == null) {
                    extra2 = null;
                } else {
                    extra2 = message.peekData().getString("event.extra2");
                }
                // The uin arrives as text in event.extra2. Empty, missing or unparsable text
                // leaves it at 0, e.g. "12a" gives 0.
                if (!TextUtils.isEmpty(extra2)) {
                    try {
                        value = Long.parseLong(extra2);
                    } catch (Exception e) {
                    }
                }
                onWnsHeartbeat(interval, errCode, value);
                return;
            case 9:
                // arg1 carries the error code and event.extra the reason text, which is null when
                // there is no Bundle.
                onInternalError(message.arg1, message.peekData() == null ? null : message.peekData().getString("event.extra"));
                return;
            case 10:
                if (message.peekData() == null) {
                    value = 0;
                } else {
                    // getLong also returns 0 when the key is absent, matching the no-Bundle case.
                    value = message.peekData().getLong("event.extra");
                }
                onServiceConnected(value);
                return;
            case 11:
                int serverPushType = message.arg1;
                String uin;
                String promptMessage;
                if (message.peekData() == null) {
                    uin = null;
                } else {
                    uin = message.peekData().getString("event.extra");
                }
                if (message.peekData() == null) {
                    promptMessage = null;
                } else {
                    promptMessage = message.peekData().getString("event.extra2");
                }
                // arg1 carries the push type; uin and the prompt come from event.extra and
                // event.extra2.
                onExpVersionLimit(serverPushType, uin, promptMessage);
                return;
            case 14:
                onlineStateUpdate();
                return;
            case 15:
                dealStateCheck(message);
                return;
            case 16:
                dealSettingUpdateMsg(message);
                return;
            case 17:
                dealMonitorCallback(message);
                return;
            default:
                // Every what code not matched above, such as 2, 3, 5, 7, 12 or 13, lands here.
                onOtherEvent(message);
                return;
        }
    }

    private void dealMonitorCallback(Message message) {
        int eventOrdinal = message.arg1;
        // The monitor event arrives as an ordinal in arg1 and the time point in event.extra; a
        // missing Bundle gives a time point of 0.
        Long timePoint = Long.valueOf(message.peekData() == null ? 0 : message.peekData().getLong("event.extra"));
        WnsLogUtils.d("WnsObserver", "monitor callback: monitorEvent:" + eventOrdinal + " timePoint:" + timePoint);
        // Only positive time points are recorded; 0 means none was sent.
        if (timePoint.longValue() > 0) {
            MonitorHelper.MonitorEvent event = MonitorHelper.fromInt(eventOrdinal);
            // An INIT event is recorded as NET_SERVICE_PROCESS_START rather than INIT.
            if (event == MonitorHelper.MonitorEvent.INIT) {
                MonitorHelper.getInstance().recordEvent(MonitorHelper.MonitorEvent.NET_SERVICE_PROCESS_START, timePoint.longValue());
                return;
            }
            MonitorHelper.getInstance().recordEvent(event, timePoint.longValue());
        }
    }

    private void dealSettingUpdateMsg(Message message) {
        int code = message.arg1;
        // On success the setting text is applied to SettingManager first and then saved. Any
        // exception is printed and swallowed, so a failing update also skips the save.
        if (code == SettingHandler.CODE_SETTING_SUCC) {
            String extra;
            if (message.peekData() == null) {
                extra = null;
            } else {
                extra = message.peekData().getString("event.extra");
            }
            if (!TextUtils.isEmpty(extra)) {
                try {
                    SettingManager.getInstance().update(extra);
                    SettingDB.saveSetting(extra);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (code == SettingHandler.CODE_SETTING_CLEARCLIENT) {
            // For the clear-client code, the in-memory settings are cleared and an empty string is
            // saved in their place; other codes do nothing.
            try {
                SettingManager.getInstance().clear();
                SettingDB.saveSetting("");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void dealStateCheck(Message message) {
        Object serializable;
        if (message.peekData() == null) {
            serializable = null;
        } else {
            serializable = message.peekData().getSerializable("event.extra");
        }
        // With no Bundle or no map, onStateCheck is not called at all.
        Map map = (Map) serializable;
        if (map != null) {
            Object uidEntry = map.get("key_push_args_uid");
            Object isAnonymousEntry = map.get("key_push_args_is_anony");
            Object wnsCodeEntry = map.get("key_push_args_wns_code");
            Object bizCodeEntry = map.get("key_push_args_biz_code");
            Object sceneEntry = map.get("key_push_args_scene");
            // Each field falls back to a default when absent or of the wrong type: uid "",
            // isAnonymous false, wnsCode and bizCode -1, scene 0. For example, a wnsCode stored as
            // a Long becomes -1.
            String uid = "";
            if (uidEntry != null && (uidEntry instanceof String)) {
                uid = (String) uidEntry;
            }
            boolean isAnonymous = false;
            if (isAnonymousEntry != null && (isAnonymousEntry instanceof Boolean)) {
                isAnonymous = ((Boolean) isAnonymousEntry).booleanValue();
            }
            int wnsCode = -1;
            if (wnsCodeEntry != null && (wnsCodeEntry instanceof Integer)) {
                wnsCode = ((Integer) wnsCodeEntry).intValue();
            }
            int bizCode = -1;
            if (bizCodeEntry != null && (bizCodeEntry instanceof Integer)) {
                bizCode = ((Integer) bizCodeEntry).intValue();
            }
            int scene = 0;
            if (sceneEntry != null && (sceneEntry instanceof Integer)) {
                scene = ((Integer) sceneEntry).intValue();
            }
            onStateCheck(uid, isAnonymous, wnsCode, bizCode, scene);
        }
    }
}
