/*
 * Collects millisecond timestamps for startup and first-request stages in one shared instance and
 * turns them into a single delayed report. Each stage is stored once in mMonitorEventMap. Events
 * recorded through the network-service path are also forwarded on a thread pool via
 * WnsNotify.sendEvent. Sends that fail, plus the service start and end stages, wait in
 * mSendEventFailList until a client bind or a request callback flushes them. judgeMonitorCmd lets
 * one registered command claim tracking, and delayToReportInitEvent schedules
 * calculateCostTimeAndReport, which measures stages from INIT and builds the report map with an
 * error code for missing stages.
 */
package com.tencent.wnsnetsdk.monitor;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.WnsNotify;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorHelper {
    public static final String TAG = "MonitorHelper";
    /**
     * Filled by the static block below, so fromInt can turn an ordinal received as an int back
     * into its enum constant.
     */
    public static final Map<Integer, MonitorEvent> sIntToTypeMap = new ConcurrentHashMap();
    public static final MonitorHelper sInstance = new MonitorHelper();
    /**
     * Starts true and is cleared under sMonitorLock by the first judgeMonitorCmd call that claims
     * a command, so at most one command is tracked per instance.
     */
    public boolean isMonitorEvent = true;
    /**
     * Delay in milliseconds before the first-run report is built; with 5000, only stages recorded
     * within five seconds of delayToReportInitEvent are counted.
     */
    public long kDelayReport = 5000;
    public Object sMonitorLock = new Object();
    /**
     * Commands registered by putMonitorCmd; only keys mapped to true can be claimed by
     * judgeMonitorCmd.
     */
    public Map<String, Boolean> mMonitorCmdMap = new ConcurrentHashMap();
    /**
     * One timestamp per stage; the first write wins because every record path refuses an event
     * that is already present.
     */
    public Map<MonitorEvent, Long> mMonitorEventMap = new ConcurrentHashMap();
    public String mMonitorReqCmd = "";
    public String mMonitorReqCmdIp = "";
    public String mMonitorUin = "";
    /**
     * Guarded by synchronizing on the list itself; holds events whose forwarding failed or was
     * deferred until sendFailEvent resends them.
     */
    public List<MonitorEvent> mSendEventFailList = new LinkedList();
    /**
     * Set by the first delayToReportInitEvent call so that later calls do not schedule another
     * report.
     */
    public volatile boolean hasReport = false;

    public enum MonitorEvent {
        UNKNOWN,
        INIT,
        MAIN_NET_SERVICE_START,
        NET_SERVICE_PROCESS_START,
        NET_SERVICE_SERVICE_START,
        NET_SERVICE_SERVICE_END,
        NET_SERVICE_SERVICE_CLIENT_BIND,
        MAIN_NET_SERVICE_CONNECTED,
        MAIN_KEY_CMD_IN,
        NET_SERVICE_KEY_CMD_IN,
        NET_SERVICE_KEY_CMD_IN_CACHE_REQUEST,
        NET_SERVICE_KEY_CMD_IN_SEND_QUEUE,
        NET_SERVICE_KEY_CMD_SEND_TO_NET,
        NET_SERVICE_KEY_CMD_RECV_FIRST_BYTE_FROM_NET,
        NET_SERVICE_KEY_CMD_RECV_LAST_BYTE_FROM_NET,
        NET_SERVICE_KEY_CMD_RECV_CALLBACK,
        MAIN_KEY_CMD_CALLBACK_START,
        MAIN_KEY_CMD_CALLBACK_END,
        NET_SERVICE_SESSION_RUN_START,
        NET_SERVICE_SESSION_CONNECT_START,
        NET_SERVICE_SESSION_CONNECTED,
        NET_SERVICE_SESSION_SECURITY_HANDSHAKED,
        NET_SERVICE_SESSION_HANDSHAKED,
        NET_SERVICE_SESSION_RUN_END,
        NET_SERVICE_SESSION_PING_SEND,
        NET_SERVICE_SESSION_PING_RECV
    }

    /**
     * UNKNOWN is seeded with 0 so calculateCostTime(UNKNOWN, INIT) returns INIT's raw timestamp,
     * e.g. INIT stored as 1000 gives 1000 - 0 = 1000.
     */
    public MonitorHelper() {
        this.mMonitorEventMap.put(MonitorEvent.UNKNOWN, 0L);
    }

    static {
        for (MonitorEvent e2eMonitorEvent : MonitorEvent.values()) {
            sIntToTypeMap.put(Integer.valueOf(e2eMonitorEvent.ordinal()), e2eMonitorEvent);
        }
    }

    /**
     * Ordinals outside the enum, such as -1 or 99, fall back to UNKNOWN instead of null.
     */
    public static MonitorEvent fromInt(int ordinal) {
        MonitorEvent eventType = sIntToTypeMap.get(Integer.valueOf(ordinal));
        return eventType == null ? MonitorEvent.UNKNOWN : eventType;
    }

    public static final MonitorHelper getInstance() {
        return sInstance;
    }

    public String getMonitorReqCmd() {
        return this.mMonitorReqCmd;
    }

    /**
     * Returns -1 when either stage was never recorded, and callers read -1 as missing; otherwise
     * end minus start, e.g. INIT 1000 and CONNECTED 1350 give 350.
     */
    public long calculateCostTime(MonitorEvent start, MonitorEvent end) {
        if (!this.mMonitorEventMap.containsKey(start)) {
            return -1;
        }
        if (!this.mMonitorEventMap.containsKey(end)) {
            return -1;
        }
        return this.mMonitorEventMap.get(end).longValue() - this.mMonitorEventMap.get(start).longValue();
    }

    private void calculateCostTimeAndReport() {
        // The stage times below are all measured from INIT, not from the previous stage, so
        // recvCost covers the whole span from INIT to the last received byte.
        long beforeMainTime = calculateCostTime(MonitorEvent.UNKNOWN, MonitorEvent.INIT);
        long serviceStartTime = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_PROCESS_START);
        long bindTime = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_SERVICE_CLIENT_BIND);
        long runTime = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_SESSION_RUN_START);
        long connectStart = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_SESSION_CONNECT_START);
        long connectTime = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_SESSION_CONNECTED);
        long handshakeTime = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_SESSION_SECURITY_HANDSHAKED);
        long mainSend = calculateCostTime(MonitorEvent.INIT, MonitorEvent.MAIN_KEY_CMD_IN);
        long sendToServiceCost = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_KEY_CMD_IN);
        long sendCost = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_KEY_CMD_SEND_TO_NET);
        long recvCost = calculateCostTime(MonitorEvent.INIT, MonitorEvent.NET_SERVICE_KEY_CMD_RECV_LAST_BYTE_FROM_NET);
        long callbackCost = calculateCostTime(MonitorEvent.INIT, MonitorEvent.MAIN_KEY_CMD_CALLBACK_START);
        long callbackEndCost = calculateCostTime(MonitorEvent.INIT, MonitorEvent.MAIN_KEY_CMD_CALLBACK_END);
        Map<String, String> report = AccessCollector.getInstance().createReportMap();
        // putLongVal drops negative values, so a missing stage leaves its key absent rather than
        // writing -1.
        putLongVal(report, "B50", serviceStartTime);
        putLongVal(report, "B51", bindTime);
        putLongVal(report, "B52", runTime);
        putLongVal(report, "B54", connectStart);
        putLongVal(report, "B55", connectTime);
        putLongVal(report, "B56", handshakeTime);
        putLongVal(report, "B57", mainSend);
        putLongVal(report, "B58", sendToServiceCost);
        putLongVal(report, "B59", sendCost);
        putLongVal(report, "B60", recvCost);
        putLongVal(report, "B61", callbackCost);
        putLongVal(report, "B62", callbackEndCost);
        report.put("B10", getMonitorReqCmd());
        if (!TextUtils.isEmpty(this.mMonitorReqCmdIp)) {
            report.put("B15", this.mMonitorReqCmdIp);
        }
        if (!TextUtils.isEmpty(this.mMonitorUin)) {
            report.put("B9", this.mMonitorUin);
        }
        // each missing stage adds its own decimal digit to the error code
        int errCode = 0;
        if (bindTime == -1) {
            errCode = 0 + 10;
        }
        if (handshakeTime == -1) {
            errCode += 100;
        }
        // The three request stages are judged only when MAIN_KEY_CMD_IN was stamped, so without a
        // request their absence is not an error. Example: bind present, handshake missing, request
        // sent but last byte missing gives 100 + 10000 = 10100.
        if (mainSend != -1) {
            if (sendCost == -1) {
                errCode += 1000;
            }
            if (recvCost == -1) {
                errCode += 10000;
            }
            if (callbackEndCost == -1) {
                errCode += 100000;
            }
        }
        report.put("B11", String.valueOf(errCode));
        // beforeMainTime is INIT's stored value minus the seeded 0.
        AccessCollector.getInstance().reportEvent("WNSFirstRunEvent", beforeMainTime, errCode, report);
    }

    /**
     * The check is value >= 0, so a zero-length stage is still written.
     */
    private void putLongVal(Map<String, String> report, String key, long value) {
        if (value >= 0) {
            report.put(key, value + "");
        }
    }

    public boolean monitorCmd(String cmd, MonitorEvent event) {
        return monitorCmd(cmd, event, 0);
    }

    /**
     * A time of 0 means stamp with the current clock.
     */
    public boolean monitorCmd(String cmd, MonitorEvent event, long time) {
        return monitorCmd(cmd, event, time, true);
    }

    public boolean monitorMainCmd(String cmd, MonitorEvent event) {
        return monitorCmd(cmd, event, 0, false);
    }

    /**
     * true routes through recordNetServiceEvent, which may forward the event; false only stores it
     * in this instance's map.
     */
    private boolean monitorCmd(String cmd, MonitorEvent event, long time, boolean notifyServive) {
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        if (notifyServive) {
            return recordNetServiceEvent(event, time);
        }
        return recordEvent(event, time);
    }

    /**
     * Returns true when the event was handled here and the caller must not forward it, false when
     * recordNetServiceEvent should forward it. INIT stays local; service start and end are parked
     * in the fail list until a later flush.
     */
    public boolean judgeOrNotifyServiceEvent(MonitorEvent event) {
        if (event == MonitorEvent.INIT) {
            return true;
        }
        if (event == MonitorEvent.NET_SERVICE_SERVICE_START) {
            synchronized (this.mSendEventFailList) {
                this.mSendEventFailList.add(event);
            }
            return true;
        } else if (event == MonitorEvent.NET_SERVICE_SERVICE_END) {
            synchronized (this.mSendEventFailList) {
                this.mSendEventFailList.add(event);
            }
            return true;
        } else if (event == MonitorEvent.NET_SERVICE_SERVICE_CLIENT_BIND) {
            // Forwards the bind time just stored, then INIT and everything parked so far.
            Long initTicket = this.mMonitorEventMap.get(MonitorEvent.NET_SERVICE_SERVICE_CLIENT_BIND);
            if (initTicket != null) {
                notifyNetServiceEvent(MonitorEvent.NET_SERVICE_SERVICE_CLIENT_BIND, initTicket.longValue());
            }
            notifyInitTimeToMainProcess();
            sendFailEvent();
            return true;
        } else if (event != MonitorEvent.NET_SERVICE_KEY_CMD_RECV_CALLBACK) {
            return false;
        } else {
            // The callback stage flushes INIT and parked events too, but returns false so the
            // caller also forwards the callback event itself.
            notifyInitTimeToMainProcess();
            sendFailEvent();
            return false;
        }
    }

    /**
     * Always returns true because the send runs later on the pool; a failed WnsNotify.sendEvent
     * with code 17, the ordinal and the time re-queues the event for sendFailEvent.
     */
    public boolean notifyNetServiceEvent(final MonitorEvent event, final long eventTime) {
        WnsLogUtils.d(TAG, "notifyNetServiceEvent:" + event.name() + " time:" + eventTime);
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!WnsNotify.sendEvent(17, event.ordinal(), Long.valueOf(eventTime))) {
                    WnsLogUtils.w(MonitorHelper.TAG, "sendEvent fail, record event:" + event.name());
                    synchronized (MonitorHelper.this.mSendEventFailList) {
                        MonitorHelper.this.mSendEventFailList.add(event);
                    }
                }
            }
        });
        return true;
    }

    private void notifyInitTimeToMainProcess() {
        Long initTicket = this.mMonitorEventMap.get(MonitorEvent.INIT);
        if (initTicket != null) {
            notifyNetServiceEvent(MonitorEvent.INIT, initTicket.longValue());
        }
    }

    private void sendFailEvent() {
        synchronized (this.mSendEventFailList) {
            // Emptiness is checked under the lock before queuing a pool task; the resend runs
            // later under the same lock, so events added in between are included.
            if (this.mSendEventFailList.isEmpty()) {
                return;
            }
        }
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MonitorHelper.this.mSendEventFailList) {
                    for (int i = 0; i < MonitorHelper.this.mSendEventFailList.size(); i++) {
                        MonitorEvent event = (MonitorEvent) MonitorHelper.this.mSendEventFailList.get(i);
                        // Events with no stored timestamp are skipped and then dropped by the
                        // clear below.
                        Long eventTicket = (Long) MonitorHelper.this.mMonitorEventMap.get(event);
                        if (eventTicket != null) {
                            // notifyNetServiceEvent only queues a pool task and does not take this
                            // lock inside the loop; if that send fails again, its task re-adds the
                            // event after the clear below.
                            MonitorHelper.this.notifyNetServiceEvent(event, eventTicket.longValue());
                        }
                    }
                    MonitorHelper.this.mSendEventFailList.clear();
                }
            }
        });
    }

    public void printMonitorEvent() {
        // Logs in enum declaration order, skipping stages never recorded.
        MonitorEvent[] events = MonitorEvent.values();
        for (MonitorEvent event : events) {
            if (this.mMonitorEventMap.containsKey(event)) {
                WnsLogUtils.i(TAG, event.name() + " :" + String.valueOf(this.mMonitorEventMap.get(event)));
            }
        }
    }

    public boolean putMonitorCmd(String cmd) {
        // Registering with true makes the command eligible for judgeMonitorCmd; registering it
        // again has no further effect.
        this.mMonitorCmdMap.put(cmd, true);
        return true;
    }

    public boolean recordNetServiceEvent(MonitorEvent event) {
        return recordNetServiceEvent(event, System.currentTimeMillis());
    }

    public boolean recordNetServiceEvent(MonitorEvent event, long time) {
        if (this.mMonitorEventMap.containsKey(event)) {
            WnsLogUtils.d(TAG, "record fail, we have contained event:" + event.name());
            return false;
        }
        // Stored before judgeOrNotifyServiceEvent runs, because its bind and callback branches
        // read stored times back from the map.
        this.mMonitorEventMap.put(event, Long.valueOf(time));
        if (!judgeOrNotifyServiceEvent(event)) {
            return notifyNetServiceEvent(event, time);
        }
        return true;
    }

    public boolean recordEvent(MonitorEvent event) {
        if (this.mMonitorEventMap.containsKey(event)) {
            WnsLogUtils.d(TAG, "record fail, we have contained event:" + event.name());
            return false;
        }
        return recordEvent(event, System.currentTimeMillis());
    }

    public boolean recordEvent(MonitorEvent event, long time) {
        if (this.mMonitorEventMap.containsKey(event)) {
            WnsLogUtils.d(TAG, "record fail, we have contained event:" + event.name());
            return false;
        }
        this.mMonitorEventMap.put(event, Long.valueOf(time));
        return true;
    }

    public boolean judgeMonitorCmd(String cmd) {
        if (!this.isMonitorEvent) {
            return false;
        }
        // The unlocked checks are a fast path; they repeat under sMonitorLock so only one caller
        // flips isMonitorEvent and becomes mMonitorReqCmd, and every later call returns false even
        // for registered commands.
        if (TextUtils.isEmpty(cmd) || !this.mMonitorCmdMap.containsKey(cmd)) {
            return false;
        }
        synchronized (this.sMonitorLock) {
            if (!this.isMonitorEvent) {
                return false;
            }
            if (this.mMonitorCmdMap.get(cmd) == null) {
                return false;
            }
            if (this.mMonitorCmdMap.get(cmd).booleanValue()) {
                WnsLogUtils.d(TAG, "Track monitor cmd:" + cmd);
                this.mMonitorReqCmd = cmd;
                this.isMonitorEvent = false;
                return true;
            }
            return false;
        }
    }

    public void delayToReportInitEvent() {
        // Only the first call schedules; calculateCostTimeAndReport runs on the background handler
        // after kDelayReport ms and reads whatever stages exist by then.
        if (!this.hasReport) {
            this.hasReport = true;
            HandlerThreadEx.getBackgroundHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MonitorHelper.this.calculateCostTimeAndReport();
                }
            }, this.kDelayReport);
        }
    }

    public void setMonitorReqCmdIp(String ip) {
        // Written to the report as B15 only when non-empty at report time.
        this.mMonitorReqCmdIp = ip;
    }

    public void setMonitorUin(String uin) {
        // Written to the report as B9 only when non-empty at report time.
        this.mMonitorUin = uin;
    }
}
