package com.tencent.wnsnetsdk.client;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.common.setting.SettingDB;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.data.Const;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Routes Message notifications from an Observable to typed callbacks by message.what. Codes not
 * listed go to onOtherEvent.
 */
public abstract class WnsObserver implements Observer, Const.Event {
    public static final String TAG = "WnsObserver";

    public abstract void onConfigUpdate(Map<String, Map<String, Object>> map);

    public abstract void onExpVersionLimit(int i, String str, String str2);

    public abstract void onInternalError(int i, String str);

    public abstract void onOtherEvent(Message message);

    public abstract void onServerStateUpdate(int i, int i2);

    public abstract void onServiceConnected(long j);

    public abstract void onStateCheck(String str, boolean z, int i, int i2, int i3);

    public abstract void onSuicideTime(int i);

    public abstract void onWnsHeartbeat(int i, int i2, long j);

    public abstract void onlineStateUpdate();

    @Override
    public void update(Observable observable, Object obj) {
        long j = 0;
        // Anything other than a Message, including null, is logged and dropped.
        if (obj == null || !(obj instanceof Message)) {
            WnsLogUtils.autoTrace(4, TAG, "recv notify  data invalid " + obj, null);
            return;
        }
        Message message = (Message) obj;
        if (message.peekData() != null) {
            // The observer's class loader is set first so that getSerializable can rebuild app
            // classes from the bundle.
            message.peekData().setClassLoader(getClass().getClassLoader());
        }
        switch (message.what) {
            case 1:
                Map configMap;
                // A missing bundle yields a null config map; the callback still runs.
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
                int i = message.arg1;
                int i2 = message.arg2;
                String string2;
                if (message.peekData() == null) {
                    string2 = null;
                } else {
                    string2 = message.peekData().getString("event.extra2");
                }
                // The heartbeat's third value arrives as a string. Empty or unparsable text leaves
                // it at 0.
                if (!TextUtils.isEmpty(string2)) {
                    try {
                        j = Long.parseLong(string2);
                    } catch (Exception e) {
                    }
                }
                onWnsHeartbeat(i, i2, j);
                return;
            case 9:
                onInternalError(message.arg1, message.peekData() == null ? null : message.peekData().getString("event.extra"));
                return;
            case 10:
                // With no bundle, 0 is passed as the service-connected value.
                if (message.peekData() == null) {
                    j = 0;
                } else {
                    j = message.peekData().getLong("event.extra");
                }
                onServiceConnected(Long.valueOf(j).longValue());
                return;
            case 11:
                int i3 = message.arg1;
                String string3;
                String str;
                if (message.peekData() == null) {
                    string3 = null;
                } else {
                    string3 = message.peekData().getString("event.extra");
                }
                if (message.peekData() == null) {
                    str = null;
                } else {
                    str = message.peekData().getString("event.extra2");
                }
                onExpVersionLimit(i3, string3, str);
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
                onOtherEvent(message);
                return;
        }
    }

    /**
     * Reads the event code from arg1 and a timestamp from the bundle. Only positive timestamps are
     * recorded, and INIT is stored as NET_SERVICE_PROCESS_START.
     */
    private void dealMonitorCallback(Message message) {
        int i = message.arg1;
        Long valueOf = Long.valueOf(message.peekData() == null ? 0 : message.peekData().getLong("event.extra"));
        WnsLogUtils.d("WnsObserver", "monitor callback: monitorEvent:" + i + " timePoint:" + valueOf);
        if (valueOf.longValue() > 0) {
            MonitorHelper.MonitorEvent fromInt = MonitorHelper.fromInt(i);
            if (fromInt == MonitorHelper.MonitorEvent.INIT) {
                MonitorHelper.getInstance().recordEvent(MonitorHelper.MonitorEvent.NET_SERVICE_PROCESS_START, valueOf.longValue());
                return;
            }
            MonitorHelper.getInstance().recordEvent(fromInt, valueOf.longValue());
        }
    }

    /**
     * arg1 of 0 applies the bundle string in memory and then persists it. -1 clears memory and
     * persists an empty string. Any other value does nothing. Errors are printed and swallowed.
     */
    private void dealSettingUpdateMsg(Message message) {
        int i = message.arg1;
        if (i == 0) {
            String extra;
            if (message.peekData() == null) {
                extra = null;
            } else {
                extra = message.peekData().getString("event.extra");
            }
            // An empty or missing string leaves the current settings untouched.
            if (!TextUtils.isEmpty(extra)) {
                try {
                    SettingManager.getInstance().update(extra);
                    SettingDB.saveSetting(extra);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (i == -1) {
            try {
                SettingManager.getInstance().clear();
                SettingDB.saveSetting("");
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }
    }

    /**
     * A missing map skips onStateCheck. Absent or wrongly typed entries fall back to "", false,
     * -1, -1 and 0.
     */
    private void dealStateCheck(Message message) {
        Object serializable;
        if (message.peekData() == null) {
            serializable = null;
        } else {
            serializable = message.peekData().getSerializable("event.extra");
        }
        Map map = (Map) serializable;
        if (map != null) {
            Object obj = map.get("key_push_args_uid");
            Object obj2 = map.get("key_push_args_is_anony");
            Object obj3 = map.get("key_push_args_wns_code");
            Object obj4 = map.get("key_push_args_biz_code");
            Object obj5 = map.get("key_push_args_scene");
            String str = "";
            if (obj != null && (obj instanceof String)) {
                str = (String) obj;
            }
            boolean z = false;
            if (obj2 != null && (obj2 instanceof Boolean)) {
                z = ((Boolean) obj2).booleanValue();
            }
            int i = -1;
            if (obj3 != null && (obj3 instanceof Integer)) {
                i = ((Integer) obj3).intValue();
            }
            int i2 = -1;
            if (obj4 != null && (obj4 instanceof Integer)) {
                i2 = ((Integer) obj4).intValue();
            }
            int i3 = 0;
            if (obj5 != null && (obj5 instanceof Integer)) {
                i3 = ((Integer) obj5).intValue();
            }
            onStateCheck(str, z, i, i2, i3);
        }
    }
}
