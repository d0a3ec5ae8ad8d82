/*
 * Implements the service end of the IPC interface. The client first sends its identity and event
 * messenger through setClientInfo, which also starts the platform, and then drives work through
 * invoke, whose command code picks a servant from the servants map and hands it the request.
 * Servants are made lazily per uin in obtainBizServant, with the anonymous connection always under
 * 999, and dropped by reset. The constructor routes server pushes to servants and server log
 * requests to WnsTraceUpload. The remaining methods pass timers, settings, device data and session
 * state straight to their managers.
 */
package com.tencent.wnsnetsdk.service;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.sche.ScheManager;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.ConfigManager;
import com.tencent.wnsnetsdk.config.IpInfoManager;
import com.tencent.wnsnetsdk.config.Settings;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.data.CustomizeServer;
import com.tencent.wnsnetsdk.data.protocol.Stream;
import com.tencent.wnsnetsdk.data.push.BusinessPush;
import com.tencent.wnsnetsdk.data.push.BusinessPushListener;
import com.tencent.wnsnetsdk.data.push.LogUploadPush;
import com.tencent.wnsnetsdk.data.push.LogUploadPushListener;
import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wnsnetsdk.ipc.IRemoteCallback;
import com.tencent.wnsnetsdk.ipc.IWnsService;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.upload.UploadCallback;
import com.tencent.wnsnetsdk.service.upload.WnsTraceUpload;
import com.tencent.wnsnetsdk.service.upload.WnsUploader;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.timer.WnsTimerCenter;
import com.tencent.wnsnetsdk.util.DeviceInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service side of IWnsService: keeps the client's identity and event channel, one servant per
 * account (999 for the anonymous connection), and runs the client's commands on them.
 */
public class WnsBinder extends IWnsService.Stub {

    public static final String TAG = "WnsBinder";

    /**
     * This is the one binder WnsMain hands out; the alarm and the session manager reach the
     * servants through it.
     */
    public static final WnsBinder Instance = new WnsBinder();

    /**
     * Push delivery, the alarm tick and bizServantFor read this map without a lock, insertion is
     * serialized in obtainBizServant, and removal happens in reset. Because the map is concurrent,
     * reset can remove entries while iterating its keys.
     */
    public final Map<Long, AbstractBizServant> servants = new ConcurrentHashMap<Long, AbstractBizServant>();

    /**
     * Set from each start intent's "start_source" extra, and 0 when the intent has none.
     */
    public volatile int startSource = 0;

    public WnsBinder() {
        // A business push goes to its account's servant, else to the anonymous one.
        BusinessPush.Instance().setListener(new BusinessPushListener() {
            @Override
            public boolean notifyListener(long uin, ArrayList<STMsg> msgs, byte src) {
                AbstractBizServant servant = bizServantFor(uin);
                if (servant == null) {
                    servant = bizServantFor(AnonymousBizServant.ANONYMOUS_UIN);
                }
                // When neither the account's servant nor the anonymous one exists, the push is
                // reported as not handled.
                return servant != null && servant.onPushArrived(msgs, src);
            }
        });
        // The server asks for the SDK's log of a time window: it goes to the server the request
        // names, else to the report-log server.
        LogUploadPush.Instance().setListener(new LogUploadPushListener() {
            @Override
            public void notifyListener(long uin, WnsCmdLogUploadReq req) {
                String server = TextUtils.isEmpty(req.serverUrl) ? reportLogServer() : req.serverUrl;
                // An empty backup URL becomes null, so the upload gets no backup server.
                String backup = TextUtils.isEmpty(req.backupServerUrl) ? null : req.backupServerUrl;
                WnsLogUtils.i(TAG, "log of " + req.begintime + ".." + req.endtime + " asked for " + uin + " to " + server);
                WnsTraceUpload.send(uin, server, backup, req.begintime, req.endtime, req.loglevel, req.batchid, req.attach_info);
            }
        });
    }

    public int getStartSource() {
        return startSource;
    }

    public void setStartSource(int startSource) {
        this.startSource = startSource;
    }

    public AbstractBizServant bizServantFor(long uin) {
        return servants.get(uin);
    }

    /**
     * The servant of uin, made on first use; null when it can't be made.
     */
    public synchronized AbstractBizServant obtainBizServant(long uin, boolean anonymous) {
        // An anonymous request ignores uin, so every anonymous caller shares the servant under
        // 999.
        long key = anonymous ? AnonymousBizServant.ANONYMOUS_UIN : uin;
        AbstractBizServant servant = servants.get(key);
        if (servant == null) {
            // The last argument is 2 for the anonymous servant and 1 otherwise. A null result is
            // not cached, so the next call tries again. Because the method is synchronized, two
            // callers for one key still get a single servant.
            servant = AbstractBizServant.instanceFactory(this, key, anonymous ? 2 : 1);
            if (servant != null) {
                servants.put(key, servant);
            }
        }
        return servant;
    }

    private static long uinOf(String uid) {
        try {
            // Any uid that does not parse, null included, yields 0, so such callers are served by
            // the servant for uin 0. Example: "12345" gives 12345 and "abc" gives 0.
            return Long.parseLong(uid);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Starts the platform (settings and schedule) once, when the service first holds the client's
     * app id and versions; the schedule is asked for the access domain.
     */
    private static void startPlatform(Client client) {
        String domain = IpInfoManager.DEFAULT_DNS;
        // The list holds the default access domain unless that domain is empty.
        List<String> domains = domain.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(domain);
        ScheManager.getInstance().setAppId(client.getAppId());
        PlatformHandler.getInstance().startPlatform(client.getAppId(), client.getBuild(), client.getVersion(), domains);
    }

    @Override
    public int setClientInfo(Bundle core) throws RemoteException {
        // The class loader must be set before the parcelables are read, or the SDK's Parcelable
        // classes such as Client cannot be unmarshalled.
        core.setClassLoader(getClass().getClassLoader());
        Client client = core.getParcelable("ipc.client.info");
        if (client == null) {
            WnsLogUtils.e(TAG, "setClientInfo without client");
            // Integer.MIN_VALUE tells the client the call failed; on success it gets the service's
            // process id.
            return Integer.MIN_VALUE;
        }
        WnsGlobal.setClient(client);
        Stream.setAppID(client.getAppId());
        Stream.setQUA(client.getQUA());
        WnsNotify.setMessenger((Messenger) core.getParcelable("ipc.client.notifier"));
        WnsLogUtils.i(TAG, "client " + client + " from " + core.getString("ipc.client.proc_name"));
        startPlatform(client);
        return Process.myPid();
    }

    @Override
    public boolean ping() throws RemoteException {
        return true;
    }

    @Override
    public void invoke(int cmd, Bundle args, final IRemoteCallback callback) throws RemoteException {
        args.setClassLoader(getClass().getClassLoader());
        switch (cmd) {
            // Command 5 transfers data for the account named by the uid. If no servant can be
            // made, the callback is not answered.
            case 5: {
                RemoteData.TransferArgs transferArgs = new RemoteData.TransferArgs(args);
                long uin = uinOf(transferArgs.getUid());
                AbstractBizServant servant = obtainBizServant(uin, false);
                if (servant != null) {
                    servant.transfer(uin, transferArgs, callback);
                }
                break;
            }
            // Command 9 runs the same transfer on the anonymous servant, whatever uid the
            // arguments carry.
            case 9: {
                RemoteData.TransferArgs transferArgs = new RemoteData.TransferArgs(args);
                AbstractBizServant servant = obtainBizServant(AnonymousBizServant.ANONYMOUS_UIN, true);
                if (servant != null) {
                    servant.transfer(AnonymousBizServant.ANONYMOUS_UIN, transferArgs, callback);
                }
                break;
            }
            // Command 8 sends a log report to the report-log server with no backup and log level
            // -1, and answers through uploadCallback.
            case 8: {
                RemoteData.ReportLogArgs logArgs = new RemoteData.ReportLogArgs(args);
                WnsTraceUpload.send(uinOf(logArgs.getUid()), reportLogServer(), null, logArgs.getStartTime(), logArgs.getEndTime(), -1,
                        logArgs.getTitle(), logArgs.getContent(), 0, logArgs.getCategory(), 0, logArgs.getInfo(), uploadCallback(callback));
                break;
            }
            case 10: {
                RemoteData.ReportLogArgs logArgs = new RemoteData.ReportLogArgs(args);
                // The category names the file to send and the info its server.
                WnsUploader.uploadFileAsync(uinOf(logArgs.getUid()), logArgs.getInfo(), new File(logArgs.getCategory()), logArgs.getTitle(),
                        logArgs.getContent(), new File(logArgs.getCategory()).getName(), null, uploadCallback(callback));
                break;
            }
            // Command 12 registers push, on the anonymous servant when the arguments say so.
            case 12: {
                RemoteData.PushRegArgs pushArgs = new RemoteData.PushRegArgs(args);
                AbstractBizServant servant = obtainBizServant(uinOf(pushArgs.getUid()), pushArgs.getIsAnony());
                if (servant != null) {
                    servant.registerBizPush(pushArgs, callback);
                }
                break;
            }
            // Command 13 resets every known servant, or the one named by the arguments.
            case 13: {
                RemoteData.ResetArgs resetArgs = new RemoteData.ResetArgs(args);
                if (resetArgs.getIsResetAll()) {
                    for (Long uin : servants.keySet()) {
                        reset(uin, resetArgs.getTellServer());
                    }
                } else {
                    reset(resetArgs.getIsAnony() ? AnonymousBizServant.ANONYMOUS_UIN : uinOf(resetArgs.getUid()), resetArgs.getTellServer());
                }
                break;
            }
            default:
                // An unknown command is only logged, and its callback is not answered.
                WnsLogUtils.e(TAG, "unknown command " + cmd);
        }
    }

    private void reset(long uin, boolean tellServer) {
        // Removing first means a command that arrives during the reset gets a fresh servant from
        // obtainBizServant, not the one being reset.
        AbstractBizServant servant = servants.remove(uin);
        if (servant != null) {
            servant.reset(tellServer);
        }
    }

    /** System property naming another log report server, as the setting does (a test server on loopback). */
    public static final String REPORT_LOG_SERVER_PROPERTY = "wns.reportlog.server";

    private static String reportLogServer() {
        return "http://" + System.getProperty(REPORT_LOG_SERVER_PROPERTY,
                SettingQuerier.queryString(Settings.REPORT_LOG_SERVER, Settings.DEFAULT_REPORT_LOG_SERVER));
    }

    /**
     * Answers the client's report-log callback with a TransferResult: wns code 0 on success, else
     * the code of this upload's failure (WnsUploader.HttpRetCode_NO_FILE, or its HTTP code).
     */
    private static UploadCallback uploadCallback(final IRemoteCallback callback) {
        return new UploadCallback() {
            @Override
            public void onComplete(boolean success, int code) {
                // Without a client callback the result is dropped.
                if (callback == null) {
                    return;
                }
                RemoteData.TransferResult result = new RemoteData.TransferResult();
                // Success always reports 0, whatever code the uploader passed.
                result.setWnsCode(success ? 0 : code);
                try {
                    callback.onRemoteCallback(result.toBundle());
                } catch (RemoteException e) {
                    // The failure is only logged, and the result is not sent again.
                    WnsLogUtils.e(TAG, "upload callback failed", e);
                }
            }
        };
    }

    @Override
    public void ackPush(long id, long uin) throws RemoteException {
        // Acks are logged and nothing else changes.
        WnsLogUtils.i(TAG, "push " + id + " acked by " + uin);
    }

    @Override
    public boolean checkTimer(String action) throws RemoteException {
        return WnsTimerCenter.getInstance().checkTimer(action);
    }

    @Override
    public boolean setTimer(String action, long triggerTime, long repeatTime, boolean once) throws RemoteException {
        // True only when WnsTimerCenter returns 0.
        return WnsTimerCenter.getInstance().setTimer(action, triggerTime, repeatTime, once) == 0;
    }

    @Override
    public boolean removeTimer(String action) throws RemoteException {
        // Any non-negative result counts as removed.
        return WnsTimerCenter.getInstance().removeTimer(action) >= 0;
    }

    /**
     * The settings the service received, under Settings.WNS_SETTINGS.
     */
    @Override
    public Map<String, Map<String, Object>> getConfig() throws RemoteException {
        // The outer map is built on each call and holds one entry.
        Map<String, Map<String, Object>> config = new HashMap<String, Map<String, Object>>();
        config.put(Settings.WNS_SETTINGS, SettingManager.getInstance().getSettings());
        return config;
    }

    @Override
    public Map<String, Object> getServiceInfos(String key) throws RemoteException {
        Map<String, Object> infos = new HashMap<String, Object>();
        // Only "wns.net.info" is known; any other key gets an empty map. The type is sent as the
        // enum's ordinal, so reordering the enum changes what clients read.
        if ("wns.net.info".equals(key)) {
            infos.put("net.type", NetworkDash.getType().ordinal());
        }
        return infos;
    }

    /**
     * The session's state: SessionManager.NO_SESSION_STATE, OPENING_STATE or OPENED_STATE.
     */
    @Override
    public int getServerState() throws RemoteException {
        // Read straight from the volatile field, without going through the session thread.
        return SessionManager.Instance().mState;
    }

    /**
     * The operator the last handshake reported (0 until one did).
     */
    @Override
    public int getWifiOperator() throws RemoteException {
        return ConfigManager.getInstance().getIpInfoManager().getOperator();
    }

    @Override
    public void setExtraInfos(String key, Bundle bundle) throws RemoteException {
        // Other keys and a null bundle are ignored.
        if ("ipc.server.info".equals(key) && bundle != null) {
            bundle.setClassLoader(getClass().getClassLoader());
            // The debug address or private server the client chose; null for the default servers.
            CustomizeServer server = bundle.getParcelable("ipc.server.info");
            WnsLogUtils.i(TAG, "custom server => " + server);
            SessionManager.Instance().setCustomServer(server);
        }
    }

    @Override
    public void setExtraParams(String key, String value) throws RemoteException {
        WnsLogUtils.i(TAG, "extra param " + key + " = " + value);
        if ("idle.timespan".equals(key)) {
            // Boolean.parseBoolean gives true only for "true" in any case. Anything else, null
            // included, marks the app as in foreground.
            WnsGlobal.setBackground(Boolean.parseBoolean(value));
        } else if ("suicide.enabled".equals(key)) {
            WnsSuicide.setEnabled(Boolean.parseBoolean(value));
        } else if ("suicide.time.startup".equals(key)) {
            try {
                WnsSuicide.setTimespan(Long.parseLong(value));
            } catch (NumberFormatException e) {
                // A bad number leaves the previous timespan in place.
                WnsLogUtils.e(TAG, "bad suicide time " + value);
            }
        } else if ("extra.deviceinfos".equals(key)) {
            DeviceInfos.getInstance().setExtraDeviceinfos(value);
        }
    }

    @Override
    public void setExtraParamsMemKV(String key, String valueKey, String value) throws RemoteException {
        // Only the "extra.deviceinfos" key is known; others are ignored.
        if ("extra.deviceinfos".equals(key)) {
            DeviceInfos.getInstance().setExtraDeviceinfosMemKV(valueKey, value);
        }
    }

    @Override
    public void updateDeviceId(String deviceId) throws RemoteException {
        DeviceInfos.getInstance().setDeviceId(deviceId);
    }

    @Override
    public void updateDeviceInfos() throws RemoteException {
        DeviceInfos.getInstance().getSimpleDeviceInfos(true);
    }
}
