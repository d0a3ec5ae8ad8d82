/*
 * Starts, binds and keeps a connection to the remote WnsMain service, and sends remote calls
 * through it. Work is posted to the requestCenter thread, where remoteService() blocks until a
 * binder arrives, rebinding and in the end prompting the user if it never does. A request with a
 * callback becomes a RemoteCode, which is two things at once: the Runnable the timeoutMonitor
 * thread fires at its deadline, and the binder callback the service answers. Its results run on
 * the bizCenter thread under a watchdog. Service events come back through the eventCenter
 * messenger and are either handled here or passed to Observers, and disconnects fail in-flight
 * requests and trigger a limited number of restarts.
 */
package com.tencent.wnsnetsdk.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.debug.PerfLog;
import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.base.os.Native;
import com.tencent.wnsnetsdk.base.util.ExceptionUtil;
import com.tencent.wnsnetsdk.base.util.ProcessUtils;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.Operator;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.data.CustomizeServer;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.ipc.IRemoteCallback;
import com.tencent.wnsnetsdk.ipc.IWnsService;
import com.tencent.wnsnetsdk.ipc.RemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;
import com.tencent.wnsnetsdk.service.WnsAlarm;
import com.tencent.wnsnetsdk.util.DnsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class WnsServiceHost extends Observable implements ServiceConnection {

    /**
     * Step by which remoteService() counts down and widens its wait window, and the default
     * minimum window, 20000 ms.
     */
    public static final long BIND_WAIT_TIME_INTERVAL = 1000 * 20;
    /**
     * Initial value of RemoteCode.timeout; the RemoteCode constructor always replaces it with its
     * own argument.
     */
    public static final long MIN_BIND_WAIT_TIME = 20000;
    /**
     * Default upper wait window; once remoteService() has widened its window to this, it stops
     * rebinding and schedules the failure dialog.
     */
    public static final long MAX_BIND_WAIT_TIME = 60000;

    /**
     * Cap on loop iterations in a single remoteService() call.
     */
    public static final int SERVICE_START_THRESHOLD = 100;
    /**
     * Null until a caller sets it; when non-null, onServiceConnected sends it to the service as
     * "idle.timespan" on each connect.
     */
    public Boolean isBackground = null;

    public enum ServiceStartResult {
        Success, SystemError, NativeDownloadFailed, NativeUnzipFailed, NativeLoadFailed,
    }

    public static final String TAG = "WnsClient";

    /**
     * Title and body of the dialog that remoteService() schedules when binding never succeeds.
     */
    public static final String BIND_FAIL_DIALOG_TITLE = "提示";
    public static final String BIND_FAIL_DIALOG_CONTENT = "异常情况导致应用无法正常启动，请尝试重启手机解决问题";

    /**
     * Reloaded from Option at the start of each blocking remoteService() wait; onConfigUpdate
     * writes the values it reads.
     */
    public long bindWaitTimeMin = BIND_WAIT_TIME_INTERVAL;
    public long bindWaitTimeMax = MAX_BIND_WAIT_TIME;

    /**
     * Binder proxy, null while unbound; only onServiceConnected sets it and only
     * stopAndUnbindService clears it.
     */
    public volatile IWnsService remoteService = null;
    /**
     * Pid returned by setClientInfo during the handshake; Integer.MIN_VALUE means no handshake has
     * produced one.
     */
    public volatile int servicePid = Integer.MIN_VALUE;
    /**
     * True from a successful bindService until onServiceConnected, so a repeated
     * startService(Reason) returns early instead of binding again.
     */
    public volatile boolean serviceConnecting = false;
    /**
     * Monitor that remoteService() waits on after each bind and that onServiceConnected notifies.
     */
    public volatile Object SERVICE_LOCK = new Object();

    /**
     * Cleared by a user stop so onServiceDisconnected does not restart the service;
     * startService(Reason) sets it again.
     */
    public volatile boolean userStartService = true;

    /**
     * Passed to the service in the extras of the start intent.
     */
    public int onStartCommandReturn = 0;

    /**
     * Runs on eventCenter for messages the service sends through the messenger handed over in
     * onServiceConnected; whatever onServiceEvent does not consume goes to Observers, and
     * setChanged must come first or Observable.notifyObservers does nothing.
     */
    public Handler.Callback eventCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!WnsServiceHost.this.onServiceEvent(msg)) {
                setChanged();
                notifyObservers(msg);
            }
            return false;
        }
    };

    /**
     * The other three threads get their work as posted Runnables, so their message callbacks just
     * return false.
     */
    public Handler.Callback requestCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    public Handler.Callback bizCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    public Handler.Callback timeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    /**
     * eventCenter receives service events, requestCenter runs remote calls one after another,
     * timeoutMonitor fires deadlines and failure sweeps, and bizCenter runs callers' result
     * callbacks.
     */
    public HandlerThreadEx eventCenter;
    public HandlerThreadEx requestCenter;
    public HandlerThreadEx timeoutMonitor;
    public HandlerThreadEx bizCenter;

    /**
     * Start time of the business callback now running on bizCenter, or 0 when none is running;
     * each BizCallbackMonitor compares it with the copy it was created with.
     */
    public volatile long asyncDealGuard = 0;

    /**
     * Watchdog for one business callback: started just before the callback and cancelled just
     * after it, it reports a stuck bizCenter thread if the same callback is still running TIMEOUT
     * ms later.
     */
    public class BizCallbackMonitor implements Runnable {

        public static final int TIMEOUT = 10 * 1000;;
        public long dealGuard  = 0;
        public long uin = 10000;

        public BizCallbackMonitor(long guard) {
            dealGuard = guard;
        }

        public void startMonitor() {
            timeoutMonitor.getHandler().postDelayed(this, TIMEOUT);
        }

        public void stopMonitor() {
            cancelMonitor();
        }

        public void cancelMonitor() {
            timeoutMonitor.getHandler().removeCallbacks(this, this);
        }

        @Override
        public void run() {
            // If the guard still equals this monitor's copy, the same callback has been running
            // for TIMEOUT ms; e.g. a callback started at T that is still running at T+10000 is
            // reported with a TimeCost of about 10000. After it ends the guard is 0 or a newer
            // time, and nothing is reported.
            if (dealGuard == asyncDealGuard) {
                RuntimeException e = new RuntimeException("business callback timeout, please check!");
                try {
                    // Takes the bizCenter thread's current stack rather than this thread's, so the
                    // report shows where the callback is stuck.
                    e.setStackTrace(bizCenter.getThread().getStackTrace());
                    WnsLogUtils.e("BizCallbackMonitor", "bizCenter thread blocking, asyncDealGuard = " + dealGuard, e);
                    String errorStr = Log.getStackTraceString(e);
                    Statistic stat = AccessCollector.getInstance().create();
                    stat.setValue(Statistic.ToUIN, uin);
                    stat.setValue(Statistic.CommandId, "wns.callback.monitor");
                    stat.setValue(Statistic.TimeCost, (System.currentTimeMillis() - dealGuard));
                    stat.setValue(Statistic.ResultCode_i, 0);
                    stat.setValue(Statistic.Detail, errorStr);
                    AccessCollector.getInstance().collect(stat);
                    // Delivers and flushes at once instead of waiting for batching, because the
                    // stuck thread may never recover.
                    AccessCollector.getInstance().forceDeliver();
                    AccessCollector.getInstance().flush();
                } catch (Throwable e1) {
                    WnsLogUtils.e(TAG, "BizCallbackMonitor", e1);
                }
            }
        }
    }

    public Client client;
    public CustomizeServer customizeServer;

    /**
     * RemoteCodes with callbacks that are still awaiting a result or a timeout; guarded by
     * synchronizing on the set itself.
     */
    public HashSet<RemoteCode> remoteCodeSet;

    /**
     * Default observer registered by the constructor; only onConfigUpdate does anything.
     */
    public WnsObserver wnsClientObserver = new WnsObserver() {
        @Override
        public void onInternalError(int code, String reason) {
        }

        @Override
        public void onlineStateUpdate() {
        }

        @Override
        public void onOtherEvent(Message msg) {
        }

        @Override
        public void onServerStateUpdate(int serverState, int reason) {
        }

        @Override
        public void onExpVersionLimit(int serverPushType, String uin, String promptMessage) {
        }

        @Override
        public void onWnsHeartbeat(int interval, int errCode, long uin) {
        }

        @Override
        public void onSuicideTime(int pid) {
        }

        @Override
        public void onServiceConnected(long uin) {
        }

        @Override
        public void onStateCheck(String uid, boolean isAnonymous, int wnsCode, int bizCode, int scene) {
        }

        @Override
        public void onConfigUpdate(Map<String, Map<String, Object>> configVersionList) {
            // Persists the bind wait bounds, with defaults of 20000 and 60000 ms, so the next
            // remoteService() wait uses them.
            Option.putLong("BindWaitTimeMin", SettingQuerier.queryLong("BindWaitTimeMin", 0, Integer.MAX_VALUE, BIND_WAIT_TIME_INTERVAL));
            Option.putLong("BindWaitTimeMax", SettingQuerier.queryLong("BindWaitTimeMax", 0, Integer.MAX_VALUE, MAX_BIND_WAIT_TIME));
            Option.commit();
        }
    };

    /**
     * Every value passed to setExtraParamsMem is remembered here so setExtraKV can send it again
     * after each reconnect.
     */
    public Map<String, String> extraKV = new HashMap<>();

    /**
     * Used to schedule the bind-failure dialog on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Logs an error with a stack trace when a known process name is not the main process. It then
     * creates the four threads and registers the default observer. The threads must exist before
     * any request, connection callback or event arrives, since every path posts to them.
     */
    public WnsServiceHost(Client client) {
        long now = System.currentTimeMillis();
        if (!TextUtils.isEmpty(ProcessUtils.myProcessName(Global.getContext()))) {
            if (!ProcessUtils.isMainProcess(Global.getContext())) {
                WnsLogUtils.e(TAG, "", ExceptionUtil.here("call this from main proc!,curr proc name is " + ProcessUtils.myProcessName(Global.getContext())));
            }
        }
        setClient(client);
        eventCenter = new HandlerThreadEx("Tencent_Wns.Event.Notifier", true, 10, eventCallback);
        requestCenter = new HandlerThreadEx("Tencent_Wns.Service.Invoker", true, 0, requestCallback);
        timeoutMonitor = new HandlerThreadEx("Tencent_Wns.Timeout.Monitor", true, 0, timeoutCallback);
        bizCenter = new HandlerThreadEx("Tencent_Wns.Service.callback", true, 0, bizCallback);
        remoteCodeSet = new HashSet<RemoteCode>();
        addObserver(wnsClientObserver);
        PerfLog.w("WnsServiceHost init cost=" + (System.currentTimeMillis() - now));
    }

    /**
     * Fails every tracked request with errorCode. It copies and clears the set under the lock,
     * then cancels each deadline and runs the timeout path outside the lock; running inside the
     * loop would be unsafe because run() reaches finishRemoteCall, which removes entries from
     * remoteCodeSet.
     */
    private void clearTimeoutMonitor(int errorCode) {
        Set<RemoteCode> deadCodeSet = null;
        synchronized (remoteCodeSet) {
            deadCodeSet = new HashSet<RemoteCode>(remoteCodeSet);
            remoteCodeSet.clear();
        }
        for (RemoteCode code : deadCodeSet) {
            timeoutMonitor.getHandler().removeCallbacks(code, code);
            code.errorCode = errorCode;
            code.run();
        }
    }

    /**
     * Like clearTimeoutMonitor, but only for requests already handed to the service
     * (isWaitingRemote). Requests still queued on requestCenter stay tracked and are sent once a
     * binder is obtained again.
     */
    private void clearTimeoutMonitorExcept(int errorCode) {
        Set<RemoteCode> deadCodeSet = null;
        synchronized (remoteCodeSet) {
            deadCodeSet = new HashSet<RemoteCode>();
            Iterator<RemoteCode> iter = remoteCodeSet.iterator();
            while (iter.hasNext()) {
                RemoteCode remoteCode = iter.next();
                if (remoteCode.isWaitingRemote()) {
                    deadCodeSet.add(remoteCode);
                    iter.remove();
                }
            }
        }
        for (RemoteCode code : deadCodeSet) {
            timeoutMonitor.getHandler().removeCallbacks(code, code);
            code.errorCode = errorCode;
            code.run();
        }
    }

    /**
     * Cancels the deadline, which is matched because the code is both the runnable and the token,
     * and stops tracking the request; reached through setFinished(true).
     */
    private void finishRemoteCall(RemoteCode code) {
        synchronized (remoteCodeSet) {
            timeoutMonitor.getHandler().removeCallbacks(code, code);
            remoteCodeSet.remove(code);
        }
    }

    /**
     * Deadline is the request's own timeout, or the RequestTimeout setting when that is 0 or less,
     * plus an IPC margin. With the defaults, a timeout of 0 gives 60000 + 10000 = 70000 ms, and a
     * timeout of 15000 gives 25000 ms.
     */
    private int getIPCAsyncTimeout(RemoteData.TransferArgs args) {
        int timeout = SettingQuerier.queryInt("ipc_transfer_request_timeout_ext", 1000, 120000, 10000);
        return (args.getTimeout() <= 0 ? SettingQuerier.queryInt("RequestTimeout", 1000, 3600000, 60000) : args.getTimeout()) + timeout;
    }

    /**
     * Starts WnsMain by explicit component before binding, so on Android it stays running as a
     * started service, not only while bound; failures are only logged.
     */
    private void initService() {
        try {
            Intent intent = new Intent();
            intent.putExtra("start_source", 0);
            intent.putExtra("onStartCommandReturn", onStartCommandReturn);
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wnsnetsdk.service.WnsMain"));

            ComponentName res = Global.startService(intent);
            WnsLogUtils.i(TAG, "Service Prepared as <" + res + "> with flag = " + intent.getFlags());
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "initService failed", e);
        }
    }

    /**
     * Posts a deadline only for timeouts above 1 ms, but always tracks the code so a disconnect or
     * reset sweep can still fail it. The code is its own token so finishRemoteCall can cancel
     * exactly this entry.
     */
    private void monitorRemoteCall(RemoteCode code) {
        if (code.getTimeout() > 1) {
            timeoutMonitor.getHandler().postAtTime(code, code, SystemClock.uptimeMillis() + code.getTimeout());
        }
        synchronized (remoteCodeSet) {
            remoteCodeSet.add(code);
        }
    }

    /**
     * setExtraParamsMem puts each existing key back into extraKV; replacing a value does not
     * change the map's structure, so the iteration continues normally.
     */
    private void setExtraKV() {
        for (Map.Entry<String, String> entry : extraKV.entrySet()) {
            setExtraParamsMem(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The init time feeds the elapsed-time statistic in RemoteCode.run; monitored commands are
     * flagged for the service.
     */
    private void setTransferInitParam(RemoteData.TransferArgs args) {
        args.setInitTime(System.currentTimeMillis());
        boolean monitor = MonitorHelper.getInstance().judgeMonitorCmd(args.getCommand());
        if (monitor) {
            args.setIsMonitor(true);
        }
    }

    /**
     * Binds to WnsMain under the instance lock. While a bind is pending it returns true without
     * binding again. Otherwise it starts the service, binds, and retries once after 100 ms; the
     * do/while body runs only once.
     */
    private boolean startService(Reason reason) {
        synchronized (this) {
            WnsLogUtils.w(TAG, "Service START for " + reason);
            if (serviceConnecting) {
                WnsLogUtils.w(TAG, "I'm Connecting now, Take it Easy, Man?");
                return true;
            }

            userStartService = true;
            initService();

            boolean result = true;
            Context appContext = Global.getContext();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appContext, "com.tencent.wnsnetsdk.service.WnsMain"));
            MonitorHelper.getInstance().recordEvent(MonitorHelper.MonitorEvent.MAIN_NET_SERVICE_START);
            do {
                result = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (!result) {
                    WnsLogUtils.i(TAG, "bindService() first time failed!!");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    result = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    if (!result) {
                        WnsLogUtils.i(TAG, "bindService() second time failed too!!");
                        // After two failed binds the service is stopped and a null binder is
                        // delivered to onServiceConnected 200 ms later. That call notifies
                        // SERVICE_LOCK, which lets a thread blocked in remoteService() re-check
                        // instead of waiting the full 20 s.
                        stopService(Reason.SystemFatal);
                        Handler mainHandler = new Handler(Global.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                WnsLogUtils.i(TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                                WnsServiceHost.this.onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wnsnetsdk.service.WnsMain"), null);
                            }
                        }, 200);
                        return false;

                    }
                }
                WnsLogUtils.i(TAG, "bindService() success!!");
                break;
            } while (true);

            // Marks the bind as pending; onServiceConnected or stopAndUnbindService clears it.
            if (result) {
                serviceConnecting = true;
            }
            return result;
        }
    }

    /**
     * Public start path: binds, starts the DNS query and the delayed init report, then tells the
     * listener Success or SystemError synchronously on the caller's thread. An exception is logged
     * and counts as SystemError.
     */
    private boolean startService(boolean retry, OnServiceStartListener listener) {
        long now = System.currentTimeMillis();
        boolean start = false;
        try {
            start = startService(Reason.UserCall);
            MonitorHelper.getInstance().delayToReportInitEvent();
            DnsHelper.startDnsQuery();
        } catch (Exception e1) {
            WnsLogUtils.e(TAG, "startService(Reason.Restart) exception  :", e1);
        }
        if (listener != null) {
            listener.onServiceStarted(start ? ServiceStartResult.Success : ServiceStartResult.SystemError);
        }
        PerfLog.w("startService " + " cost=" + (System.currentTimeMillis() - now));
        return start;
    }

    /**
     * Clears the pending flag first so the next startService binds anew. Unbind and stop failures
     * are logged separately so one does not skip the other, and the binder is dropped last.
     */
    private void stopAndUnbindService() {
        WnsLogUtils.w(TAG, "stopAndUnbindService now");
        serviceConnecting = false;
        try {
            Global.unbindService(this);
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "", e);
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wnsnetsdk.service.WnsMain"));
            Global.stopService(intent);
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "", e);
        }
        remoteService = null;
    }

    /**
     * Takes the instance lock so a stop cannot interleave with startService or the connection
     * callbacks.
     */
    private void stopService(Reason reason) {
        synchronized (this) {
            try {
                WnsLogUtils.w(TAG, "Service STOP for " + reason);
                stopAndUnbindService();
            } catch (Exception e) {
                WnsLogUtils.e(TAG, "", e);
            }
        }
    }

    public WnsServiceHost() {
    }

    /**
     * All remote work shares the requestCenter thread in posting order, so a task blocked inside
     * remoteService() delays every later one.
     */
    public void ASYNC(Runnable code) {
        requestCenter.getHandler().post(code);
    }

    public void ASYNC(Runnable code, long delay) {
        requestCenter.getHandler().postDelayed(code, delay);
    }

    /**
     * Sends directly without trying to bind; the ack is dropped and logged when no binder is held.
     */
    public void ackPush(long id, long uin) {
        if (isServiceAvailable()) {
            try {
                remoteService.ackPush(id, uin);
            } catch (Throwable e) {
                WnsLogUtils.e(TAG, "", e);
            }
        } else {
            WnsLogUtils.i(TAG, "service not available, client ack push failed");
        }
    }

    /**
     * Only caches the server; setCustomizeServer sends it, and onServiceConnected calls that on
     * each connect where ping succeeds.
     */
    public void cacheCustomServer(String servaddress, String auth, Operator operato, byte[] ext) {
        customizeServer = new CustomizeServer();
        customizeServer.setType(servaddress);
        customizeServer.setAccAddress(auth);
        customizeServer.setOperator(operato);
        customizeServer.setBizBuf(ext);
    }

    /**
     * Synchronous read that never binds; returns false both when unbound and when the call throws.
     */
    public boolean checkTimer(String action) {
        if (isServiceAvailable()) {
            try {
                return remoteService.checkTimer(action);
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public Client getClient() {
        return client;
    }

    /**
     * Returns null both when unbound and when the remote call fails.
     */
    public Map<String, Map<String, Object>> getConfigMap() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getConfig();
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads "net.type" from the "wns.net.info" map; any failure, including a missing key whose
     * null unboxing throws inside the try, yields 0.
     */
    public int getNetModeType() {
        if (isServiceAvailable()) {
            try {
                Map<String, Object> result = remoteService.getServiceInfos("wns.net.info");
                if (result != null) {
                    int netType = (Integer) result.get("net.type");
                    return netType;
                }
            } catch (Throwable e) {
            }
        }
        return 0;
    }

    public int getServerState() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getServerState();
            } catch (Throwable e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * -1 when no binder is held, even if servicePid still holds an earlier pid.
     */
    public int getServicePid() {
        if (remoteService != null) {
            return servicePid;
        } else {
            return -1;
        }
    }

    /**
     * Checks the field directly instead of isServiceAvailable; returns 0 when unbound or when the
     * call fails.
     */
    public int getWifiOperator() {
        try {
            if (remoteService != null) {
                return remoteService.getWifiOperator();
            }
        } catch (Throwable e) {
            WnsLogUtils.e(TAG, "getWifiOperator Throw Exception, errMsg = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Unlike isServiceAvailable, this makes a ping round trip, so a binder whose process has died
     * yields false.
     */
    public boolean isServiceAlive() {
        try {
            return isServiceAvailable() && remoteService.ping();
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "Remote Service is Dead", e);
            return false;
        }
    }

    public boolean isServiceAvailable() {
        return remoteService != null;
    }

    /**
     * Stops the alarm, then kills the process whose pid the last handshake returned.
     */
    public void killService() {
        WnsLogUtils.e(TAG, "Service[" + servicePid + "] will be Terminated");
        WnsAlarm.stop();
        android.os.Process.killProcess(servicePid);
    }

    /**
     * Handshake: clears the pending flag, wraps the binder, pings, then sends the Client parcel,
     * the eventCenter messenger and the process name, and keeps the returned pid. On success it
     * sends the custom server, the background flag and the remembered params again. On failure it
     * stops the service. SERVICE_LOCK is notified in every case so waiters in remoteService()
     * re-check.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            try {
                WnsLogUtils.e(TAG, "onServiceConnected, service=" + binder);
                if (serviceConnecting) {
                    serviceConnecting = false;
                }

                // A null binder, as posted after two failed binds, gives a null proxy under
                // standard AIDL asInterface behavior, and the ping check below then stops the
                // service.
                remoteService = IWnsService.Stub.asInterface(binder);
                MonitorHelper.getInstance().recordEvent(MonitorHelper.MonitorEvent.MAIN_NET_SERVICE_CONNECTED);
                if (!(remoteService != null ? remoteService.ping() : false)) {
                    WnsLogUtils.w(TAG, "ping failed");
                    stopService(Reason.ClientError);
                }

                Bundle core = new Bundle();
                core.putParcelable("ipc.client.info", getClient());
                core.putParcelable("ipc.client.notifier", eventCenter.getMessenger());
                core.putString("ipc.client.proc_name", ProcessUtils.myProcessName(Global.getContext()));

                if (isServiceAvailable()) {
                    servicePid = remoteService.setClientInfo(core);
                }

                // Integer.MIN_VALUE here means no handshake has ever produced a pid.
                if (servicePid == Integer.MIN_VALUE) {
                    WnsLogUtils.w(TAG, "setClientInfo failed");
                    stopService(Reason.ClientError);
                } else {
                    if (isServiceAlive()) {
                        setCustomizeServer();
                    }

                    if (isBackground != null) {
                        WnsLogUtils.i(TAG, "Set background => " + isBackground);
                        setExtraParams("idle.timespan", String.valueOf(isBackground));
                    }

                    setExtraKV();
                }
            } catch (Exception e) {
                WnsLogUtils.w(TAG, "", e);
                stopService(Reason.ClientError);
            }
            if (remoteService != null) {
                WnsLogUtils.e(TAG, "onServiceConnected got a binder");
            }

            // Placed outside the try so every outcome, including exceptions, wakes the waiting
            // thread.
            synchronized (SERVICE_LOCK) {
                SERVICE_LOCK.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            ++restartTimes;

            stopService(Reason.Disconnect);
            if (!userStartService) {
                return;
            }

            timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    WnsLogUtils.w(TAG, "Service is disconnected, just callback queued request");
                    clearTimeoutMonitorExcept(528);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                    if (restartTimes < 3) {
                        try {
                            startService(Reason.Restart);
                        } catch (Exception e) {
                            WnsLogUtils.e(TAG, "startService(Reason.Restart) exception  :", e);
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns true when the event is consumed here; what 12 sets the collector's run mode from
     * arg1, and all others go on to Observers.
     */
    public boolean onServiceEvent(Message msg) {
        switch (msg.what) {
        case 12:
            AccessCollector.getInstance().setRunMode(msg.arg1);
            return true;
        default:
            return false;
        }
    }

    /**
     * Command 12, with a deadline from the ipc_request_timeout setting (default 20000 ms).
     */
    public void registerPush(RemoteData.PushRegArgs arg, RemoteCallback.PushRegCallback callback) {
        int timeout = SettingQuerier.queryInt("ipc_request_timeout", 1000, 120000, 20000);
        new RemoteCode(12, arg, callback, timeout).execute();
    }

    /**
     * Blocking getter, reached from requestCenter tasks. When unbound it loops: bind, then wait up
     * to 20 s for onServiceConnected. Each time the countdown reaches zero it unbinds and widens
     * the window, and once the window hits the maximum it schedules the dialog and stops. A bind
     * statistic is reported after the loop.
     */
    public IWnsService remoteService() {
        if (remoteService == null) {
            bindWaitTimeMin = Option.getLong("BindWaitTimeMin", BIND_WAIT_TIME_INTERVAL);
            bindWaitTimeMax = Option.getLong("BindWaitTimeMax", MAX_BIND_WAIT_TIME);
            long sleep = bindWaitTimeMin;
            final int ATTEMPT_TIME = SERVICE_START_THRESHOLD;
            int attempt = 0;
            long startTime = System.currentTimeMillis();
            // Total wait window; grows by one interval each time the service is rebound
            long waitTime = sleep;
            boolean result = false;
            int errCode = 0;
            // With the defaults (min and interval 20000, max 60000) and binds that succeed but
            // never connect, iterations 2 and 4 find sleep at 0, unbind, and widen waitTime to
            // 40000 and then 60000. Iteration 7 finds waitTime at 60000 and gives up, after six
            // waits of up to 20 s.
            while (remoteService == null && attempt++ < ATTEMPT_TIME) {
                // The countdown runs only after the previous bind call succeeded; after a failed
                // bind the loop sleeps 1 s and tries again without counting down.
                if (result) {
                    sleep -= BIND_WAIT_TIME_INTERVAL;
                    if (sleep <= 0) {
                        try {

                            // Gives up only when the window has reached the maximum and the bounds
                            // are consistent; if a configured max is below min, it keeps rebinding
                            // until the attempts run out. errCode depends on the API level.
                            if (waitTime >= bindWaitTimeMax &&
                                    bindWaitTimeMax >= bindWaitTimeMin)
                            {
                                WnsLogUtils.w(TAG, "post delay to clean app user data");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    errCode = 604;
                                } else {
                                    errCode = 605;
                                }
                                // The dialog appears 10 s later on the main thread, through the
                                // host interface.
                                mainHandler.postDelayed(new Runnable() {

                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        WnsLogUtils.w(TAG, "warn user to restart device");
                                        Global.getHostInterface().showDialog(BIND_FAIL_DIALOG_TITLE, BIND_FAIL_DIALOG_CONTENT);
                                    }
                                }, 10000);
                                break;
                            }

                            WnsLogUtils.w(TAG, "stop and unbind service ,wait time = " + waitTime);
                            stopAndUnbindService();
                            waitTime += BIND_WAIT_TIME_INTERVAL;
                            sleep = waitTime;
                        } catch (Exception e) {
                            WnsLogUtils.e(TAG, "startService(Reason.Restart) exception  ", e);
                            SystemClock.sleep(5000);
                            continue;
                        }
                    }
                }

                try {
                    // While a bind is pending this returns true at once, so later iterations
                    // simply wait again; the wait ends early when onServiceConnected notifies.
                    result = startService(Reason.Restart);
                    if (result) {
                        synchronized (SERVICE_LOCK) {
                            try {
                                SERVICE_LOCK.wait(20000);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e1) {
                    WnsLogUtils.e(TAG, "startService(Reason.Restart) exception  ", e1);
                    SystemClock.sleep(5000);
                }
            }

            // Reached whenever the binder was missing on entry, including when it was obtained
            // later, in which case errCode stays 0; timecost is in whole seconds.
            long timecost = (System.currentTimeMillis() - startTime) / 1000;
            Statistic stat = AccessCollector.getInstance().create();
            stat.setValue(Statistic.ToUIN, 10000L);
            stat.setValue(Statistic.CommandId, "wns.bind.fail");
            stat.setValue(Statistic.TimeCost, timecost);
            stat.setValue(Statistic.ResultCode_i, errCode);
            AccessCollector.getInstance().collect(stat);

            WnsLogUtils.i(TAG, "wns.bind.fail report to mm , errCode = " + errCode + ",timecost=" + timecost + " s");
        }

        return remoteService;
    }

    /**
     * Queued on requestCenter, so it may block there until a binder is obtained.
     */
    public void removeTimer(final String action) {
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    boolean result = service.removeTimer(action);
                    WnsLogUtils.i(TAG, "remove wns Timer=" + result + "," + "id=" + action);

                }
            }
        });
    }

    /**
     * Command 8, with a deadline from the ipc_request_timeout setting (default 20000 ms).
     */
    public void reportLog(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {
        int timeout = SettingQuerier.queryInt("ipc_request_timeout", 1000, 120000, 20000);
        new RemoteCode(8, args, callback, timeout).execute();
    }

    /**
     * First fails every tracked request with 583, then queues command 13 without a callback, so no
     * deadline is tracked for it.
     */
    public void resetState(RemoteData.ResetArgs args) {
        WnsLogUtils.w(TAG, "Clear All Pending' Request For resetState");
        clearTimeoutMonitor(583);
        int timeout = SettingQuerier.queryInt("ipc_request_timeout", 1000, 120000, 20000);
        new RemoteCode(13, args, null, timeout).execute();
    }

    /**
     * The stored client is what the next handshake sends.
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Always sends the bundle, even when no server is cached and the parcelable is null.
     */
    public void setCustomizeServer() {
        Bundle serverBundle = new Bundle();
        serverBundle.putParcelable("ipc.server.info", customizeServer);
        if (customizeServer != null) {
            WnsLogUtils.i(TAG, "Set customizeServer =>" + customizeServer);
        }
        setExtraInfos("ipc.server.info", serverBundle);
    }

    public void setDomain(ArrayList<String> domains) {
    }

    /**
     * PerfLog measures only the cost of queuing, not the remote call.
     */
    public void setExtraInfos(final String key, final Bundle bundle) {
        long now = System.currentTimeMillis();
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    service.setExtraInfos(key, bundle);
                }
            }
        });
        PerfLog.w("setExtraInfos cost=" + (System.currentTimeMillis() - now));
    }

    /**
     * Unlike setExtraParamsMem, the value is not remembered, so it is not sent again after a
     * reconnect.
     */
    public void setExtraParams(final String key, final String value) {
        long now = System.currentTimeMillis();
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    service.setExtraParams(key, value);
                }
            }
        });
        PerfLog.w("setExtraParams cost=" + (System.currentTimeMillis() - now));
    }

    /**
     * Stored first so setExtraKV can send it again after each reconnect; remotely it goes under
     * "extra.deviceinfos".
     */
    public void setExtraParamsMem(final String valueKey, final String val) {
        extraKV.put(valueKey, val);
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    service.setExtraParamsMemKV("extra.deviceinfos", valueKey, val);
                }
            }
        });
    }

    /**
     * Caches a custom server with an unknown operator and no extra buffer; it is sent on the next
     * connect.
     */
    public void setPrivateServer(String type, String acc) {
        cacheCustomServer(type, acc, Operator.Unknown, null);
    }

    /**
     * Queued like other remote work; the result is only logged.
     */
    public void setTimer(final String action, final long triggertime, final long repeatTime, final boolean once) {
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    boolean result = service.setTimer(action, triggertime, repeatTime, once);
                    long now = System.currentTimeMillis();
                    WnsLogUtils.i(TAG, "set wns Timer=" + result + ", " + "id=" + action + ",start=" + triggertime + ",end=" + repeatTime + ",now=" + now);
                }
            }
        });
    }

    /**
     * Starts without a listener.
     */
    public boolean startService() throws Native.NativeException {
        return startService(false, null);
    }

    public boolean startService(OnServiceStartListener listener) {
        return startService(true, listener);
    }

    public void stopService() {
        stopService(true);
    }

    public void stopService(boolean kill) {
        stopService(true, kill);
    }

    /**
     * If resetClient is set and the service still pings, command 13 is sent synchronously with
     * tellServer and an empty uid, and failures are ignored. userStartService is cleared before
     * unbinding, so any later onServiceDisconnected skips its restart. If stop is set, the service
     * process is then killed.
     */
    public void stopService(boolean resetClient, boolean stop) {
        WnsLogUtils.d(TAG, "Stop Service By User [ Logout = " + resetClient + ", Kill = " + stop + " ]");

        if (resetClient) {
            RemoteData.ResetArgs resetArgs = new RemoteData.ResetArgs();
            resetArgs.setTellServer(true);
            resetArgs.setUid("");
            if (isServiceAlive()) {
                try {
                    remoteService.invoke(13, resetArgs.toBundle(), null);
                } catch (Throwable e) {
                }
            }
        }

        userStartService = false;
        stopService(Reason.UserCall);

        if (stop) {
            killService();
        }
    }

    /**
     * Command 5; the deadline is the request timeout plus the IPC margin from getIPCAsyncTimeout.
     */
    public void transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        setTransferInitParam(args);
        int timeout = getIPCAsyncTimeout(args);
        new RemoteCode(5, args, callback, timeout).execute();
    }

    /**
     * Same as transfer but sent as command 9.
     */
    public void transferAnonymous(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        setTransferInitParam(args);
        int timeout = getIPCAsyncTimeout(args);
        new RemoteCode(9, args, callback, timeout).execute();
    }

    /**
     * Empty or null ids are ignored before anything is queued.
     */
    public void updateDeviceId(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    service.updateDeviceId(deviceId);
                }
            }
        });
    }

    public void updateDeviceInfos() {
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = WnsServiceHost.this.remoteService();
                if (service != null) {
                    service.updateDeviceInfos();
                }
            }
        });
    }

    /**
     * Command 10, with a deadline from the ipc_request_timeout setting (default 20000 ms).
     */
    public void uploadFile(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {
        int timeout = SettingQuerier.queryInt("ipc_request_timeout", 1000, 120000, 20000);
        new RemoteCode(10, args, callback, timeout).execute();
    }

    /**
     * Why a start or stop happened; toString returns the label, which the start and stop logs
     * print.
     */
    public enum Reason {
        UserCall("用户调用"), Restart("断开后重连"), Disconnect("服务主动断开"), ClientError("发生错误断开"), RemoteDead("服务挂了"), SystemFatal("服务启动失败"), ;

        public String reason;

        Reason(String rea) {
            reason = rea;
        }

        @Override
        public String toString() {
            return reason;
        }
    }

    /**
     * Called once, on the caller's thread, with Success or SystemError.
     */
    public interface OnServiceStartListener {
        public void onServiceStarted(ServiceStartResult result);
    }

    /**
     * Reset by each RemoteCode.execute and incremented by onServiceDisconnected; restarts stop
     * once it reaches 3.
     */
    public volatile int restartTimes = 0;

    /**
     * Wraps requestCenter work. On DeadObjectException, the front of the timeoutMonitor queue
     * fails requests already sent with 528, the service is stopped, which drops the binder, and
     * the task reposts itself so its retry goes through remoteService() and rebinds. Other
     * exceptions are logged and the task is dropped.
     */
    public abstract class Code implements Runnable {
        public abstract void code() throws RemoteException;

        public void run() {
            try {
                code();
            } catch (Throwable e) {
                if (e instanceof DeadObjectException) {
                    timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            WnsLogUtils.w(TAG, "Service is dead, just callback queued request");
                            clearTimeoutMonitorExcept(528);
                        }
                    });

                    stopService(Reason.RemoteDead);
                    ASYNC(this);
                } else if (e instanceof RemoteException) {
                    WnsLogUtils.e(TAG, "Remote Code Exception : ", e);
                } else {
                    WnsLogUtils.e(TAG, "Code run fail，Exception:", e);
                }
            }
        }
    }

    /**
     * One remote request: execute() queues the call, the service answers through onRemoteCallback
     * on this same binder object, and run() is the timeout and failure path. finished ensures the
     * caller sees a completion or one onTimeout but not both.
     */
    public class RemoteCode extends IRemoteCallback.Stub implements Runnable {

        public RemoteData args;

        public RemoteCallback.LocalCallback callback;

        public int cmd;

        public long timeout = MIN_BIND_WAIT_TIME;

        /**
         * Becomes true when the callback reports completion or the timeout path runs, and nothing
         * sets it back; remote replies that arrive later are ignored.
         */
        public volatile boolean finished = false;

        /**
         * True only after invoke has returned; the disconnect sweeps fail only requests with this
         * flag set.
         */
        public volatile boolean isWaitingRemote = false;


        /**
         * Code passed to onTimeout; 528 unless a sweep sets another before running this.
         */
        public int errorCode = 528;

        public RemoteCode(int command, RemoteData args, RemoteCallback.LocalCallback callback, long timeout) {
            setCmd(command);
            setArgs(args);
            setCallback(callback);
            setTimeout(timeout);
            setFinished(false);
        }

        private boolean isFinished() {
            boolean rs = false;
            synchronized (this) {
                rs = finished;
            }
            return rs;
        }

        /**
         * The early return keeps finishRemoteCall from running twice for the same code.
         */
        private void setFinished(boolean finished) {
            if (this.finished == finished) {
                return;
            }
            synchronized (this) {
                this.finished = finished;
            }
            if (finished) {
                finishRemoteCall(this);
            }
        }

        /**
         * Resets the restart budget, tracks the request with a deadline only when there is a
         * callback, then on requestCenter skips it if already finished, obtains the service
         * (possibly blocking to bind) and invokes with itself as the reply binder. When no service
         * can be obtained, the timeout path runs at once with the current errorCode.
         */
        public void execute() {
            restartTimes = 0;
            if (callback != null) {
                monitorRemoteCall(RemoteCode.this);
            }
            ASYNC(new Code() {
                @Override
                public void code() throws RemoteException {
                    if (!isFinished()) {
                        IWnsService service = WnsServiceHost.this.remoteService();
                        if (service != null) {
                            RemoteCode.this.setWaitingRemote(false);
                            service.invoke(cmd, getArgs().toBundle(), RemoteCode.this);
                            // Set only once invoke has returned, so a sweep treats the request as
                            // sent only after the service has accepted it.
                            RemoteCode.this.setWaitingRemote(true);
                        } else {
                            timeoutMonitor.getHandler().removeCallbacks(this, this);
                            RemoteCode.this.run();
                        }
                    }
                }
            });
        }

        public final RemoteData getArgs() {
            return args;
        }

        public final RemoteCallback.LocalCallback getCallback() {
            return callback;
        }

        public final int getCmd() {
            return cmd;
        }

        public long getTimeout() {
            return timeout;
        }

        public boolean isWaitingRemote() {
            return isWaitingRemote;
        }

        /**
         * Called on a binder thread; hops to bizCenter so callers' code runs one callback at a
         * time. It may be called many times, such as for progress, until the local callback
         * returns true.
         */
        @Override
        public void onRemoteCallback(final Bundle data) throws RemoteException {

            bizCenter.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The guard is this callback's start time; the watchdog created next holds the
                    // same value.
                    asyncDealGuard = System.currentTimeMillis();
                    WnsLogUtils.d(TAG, "bizcallback begin" + ", guard = " + asyncDealGuard + ", args = " + args);

                    BizCallbackMonitor bizCallbackMonitor = new BizCallbackMonitor(asyncDealGuard);
                    bizCallbackMonitor.startMonitor();

                    try {
                        RemoteCallback.LocalCallback localCallback = RemoteCode.this.getCallback();
                        if (localCallback != null && !isFinished()) {
                            boolean result = localCallback.onRemoteCallback(args, data);

                            if (result) {
                                setFinished(result);
                            }
                        }
                    } catch (Exception e) {
                        WnsLogUtils.e("Binder", "Remote Exception Protection : ", e);
                    }

                    bizCallbackMonitor.cancelMonitor();

                    WnsLogUtils.d(TAG, "bizcallback end" + ", guard = " + asyncDealGuard + ",cost(ms) = " + (System.currentTimeMillis() - asyncDealGuard));
                    // Reset so a watchdog that fires late sees a different value and reports
                    // nothing.
                    asyncDealGuard = 0;
                }
            });
        }

        /**
         * Reached from the deadline, from the sweeps and from execute() when there is no service.
         * It marks finished first, which cancels the deadline and blocks replies that arrive
         * later, then reports transfer timing. E.g. a transfer sent at T with default settings
         * times out at T+70000 and reports a TimeCost of about 70000 with code 528.
         */
        @Override
        public void run() {
            if ((callback != null) && !isFinished()) {
                setFinished(true);

                if ((args != null) && (args instanceof RemoteData.TransferArgs)) {
                    RemoteData.TransferArgs targs = (RemoteData.TransferArgs) args;
                    long totalTime = System.currentTimeMillis() - targs.getInitTime();
                    Statistic stat = AccessCollector.getInstance().create();
                    String uidStr = targs.getUid();
                    // Reports the anonymous id when one is set, otherwise the uid.
                    stat.setValue(Statistic.ToUIN, !TextUtils.isEmpty(targs.getAnonymousId()) ? targs.getAnonymousId() : uidStr);
                    stat.setValue(Statistic.CommandId, targs.getCommand());
                    stat.setValue(Statistic.TimeCost, totalTime);
                    stat.setValue(Statistic.ResultCode_i, errorCode);
                    WnsLogUtils.w(TAG, targs.getCommand() + " cmd has timeout, just report");

                    AccessCollector.getInstance().collect(stat);
                }
                callback.onTimeout(args, errorCode);
            }
        }

        public final void setArgs(RemoteData args) {
            this.args = args;
        }

        public final void setCallback(RemoteCallback.LocalCallback callback) {
            this.callback = callback;
        }

        public final void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public void setWaitingRemote(boolean isWaitingRemote) {
            this.isWaitingRemote = isWaitingRemote;
        }
    }
}
