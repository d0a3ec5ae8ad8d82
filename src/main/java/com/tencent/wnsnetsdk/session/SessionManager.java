/*
 * Session callbacks and the public entry points post their work to mHandler, so the try list, the
 * master session and the redirect state change only on that thread. mState and mMasterSession are
 * volatile because other threads read them, and the request cache has its own lock because
 * addCacheRequest is public. internalOpen starts an attempt only from NO_SESSION_STATE, and
 * tryProfiles starts one session per profile. Each result then ends in useSession, another getNext
 * round, or allServersFailed. A one-second MSG_CHECK_TIMEOUT loop expires requests while any are
 * outstanding and stops when none are.
 */
package com.tencent.wnsnetsdk.session;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.data.CustomizeServer;
import com.tencent.wnsnetsdk.data.protocol.HandShakeRequest;
import com.tencent.wnsnetsdk.data.protocol.LogReportRequest;
import com.tencent.wnsnetsdk.data.protocol.OnDataSendListener;
import com.tencent.wnsnetsdk.data.protocol.OnLinkTrackCallback;
import com.tencent.wnsnetsdk.data.protocol.PushRegisterRequest;
import com.tencent.wnsnetsdk.data.protocol.PushResponseAck;
import com.tencent.wnsnetsdk.data.protocol.Request;
import com.tencent.wnsnetsdk.data.protocol.ResponseManager;
import com.tencent.wnsnetsdk.data.protocol.SpeedTestReportRequest;
import com.tencent.wnsnetsdk.data.protocol.TransferRequest;
import com.tencent.wnsnetsdk.data.protocol.WNSLinkTrackRequest;
import com.tencent.wnsnetsdk.ipc.IRemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.HttpCertReqClient;
import com.tencent.wnsnetsdk.service.AbstractBizServant;
import com.tencent.wnsnetsdk.service.WnsBinder;
import com.tencent.wnsnetsdk.service.WnsGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the long connection: opens one session per server the server manager offers, keeps the
 * first that completes the handshake, follows a redirect, asks for the next servers after a
 * failure, and sends requests through the kept session. Requests sent while no session is open
 * wait in a cache and go out once one opens; when every server failed they fail. All state lives
 * on the manager's own thread.
 */
public class SessionManager implements Handler.Callback, OnLinkTrackCallback {
    public static final String TAG = "SessionManager";

    /**
     * Points the SDK at an access server ("host:port"), in place of the debug address the host
     * gives and of the access domain: the setting used to reach the loopback replacement.
     */
    public static final String SERVER_PROPERTY = "wns.access.server";

    /**
     * internalOpen moves the state to OPENING and useSession to OPENED. It returns to NO_SESSION
     * on total failure, on a master-session error, or on log-off.
     */
    public static final int NO_SESSION_STATE = 0;
    public static final int OPENING_STATE = 1;
    public static final int OPENED_STATE = 2;

    /** Message 11 is SessionStatstic's open-timeout report; 12 drives the request timeouts. */
    public static final int MSG_OPEN_SESSION_TIMEOUT = 11;
    public static final int MSG_CHECK_TIMEOUT = 12;
    /**
     * Milliseconds between request-timeout sweeps.
     */
    public static final int CHECK_TIMEOUT_INTERVAL = 1000;

    /**
     * volatile makes the double-checked creation in Instance publish a fully built manager.
     */
    private static volatile SessionManager sInstance;

    public final Handler mHandler;
    public volatile int mState = NO_SESSION_STATE;
    /**
     * Set only by useSession and cleared on its error or on log-off. It is volatile because
     * sendHeartBeat reads it off the handler thread.
     */
    public volatile Session mMasterSession;
    /** Sessions still opening. */
    public final List<Session> mTrySessions = new ArrayList<>();
    /** A session that opened and was told to redirect, kept until the redirect target answers. */
    public Session mRedirectFromSession;
    /**
     * Guarded by its own monitor, because addCacheRequest is public and can be called off the
     * handler thread.
     */
    public final List<Request> mCacheRequests = new ArrayList<>();
    public IServerManager mServerManager;
    public long mUin;
    public volatile CustomizeServer mCustomServer;
    public ISessionManagerListener mListener;
    public final ResponseManager mResponseManager = new ResponseManager(this);
    /**
     * Incremented once per open attempt and passed to the open statistics when the attempt stops.
     */
    public long mOpenSeq;
    /** The last error an opening session reported (e.g. 700 when its security gave up), or 0. */
    public int mLastSessionError;

    public static SessionManager Instance() {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager();
                }
            }
        }
        return sInstance;
    }

    private SessionManager() {
        mHandler = new HandlerThreadEx("SessionManager", true, 0, this).getHandler();
    }

    public boolean isOpened() {
        return mState == OPENED_STATE && mMasterSession != null;
    }

    public CustomizeServer getCustomServer() {
        return mCustomServer;
    }

    /**
     * The debug address or private server the client chose (through the service); null for the
     * default servers.
     */
    public void setCustomServer(CustomizeServer server) {
        mCustomServer = server;
    }

    /**
     * The debug server when one is given and reachable on this network, else the servers from the
     * schedule and the access domain.
     */
    private IServerManager chooseServerManager() {
        // The system property wins, and only without it is a custom server of type "wns.debug.ip"
        // used. An empty property still blocks the custom server and then falls through to
        // MutiServerManager.
        String server = System.getProperty(SERVER_PROPERTY);
        CustomizeServer custom = getCustomServer();
        if (server == null && custom != null && "wns.debug.ip".equals(custom.getType())) {
            server = custom.getAccAddress();
        }
        if (server != null && !server.isEmpty()) {
            TestServerManager test = new TestServerManager(server);
            // A test manager that does not support this network is dropped in favour of the
            // default manager.
            if (test.isSupport()) {
                return test;
            }
        }
        return MutiServerManager.Instance();
    }

    public boolean open(final long uin, final int reason) {
        // Returns whether the work was queued, not whether a session opened.
        return mHandler.post(() -> internalOpen(uin, reason));
    }

    private void internalOpen(long uin, int reason) {
        // An open requested while opening or opened is dropped, so repeated calls start at most
        // one attempt.
        if (mState != NO_SESSION_STATE) {
            WnsLogUtils.i(TAG, "open ignored, state = " + mState);
            return;
        }
        mUin = uin;
        mServerManager = chooseServerManager();
        ServerProfile[] profiles = mServerManager.reset(WnsGlobal.isBackgroundOrPowerSaving(), false);
        WnsLogUtils.i(TAG, "open uin = " + uin + ", reason = " + reason + ", servers = " + (profiles == null ? 0 : profiles.length));
        mState = OPENING_STATE;
        mOpenSeq++;
        // Cleared so an error from the previous attempt cannot become this attempt's failure code.
        mLastSessionError = 0;
        SessionStatstic.Instance().startOpenSessionStatistic(mHandler);
        tryProfiles(profiles, true);
        // If no session even started, the attempt fails at once and the cached requests get the
        // failure code.
        if (mTrySessions.isEmpty()) {
            allServersFailed(null);
        }
        // The sweep is armed so cached requests can still time out while sessions are opening.
        scheduleTimeoutCheck();
    }

    private void tryProfiles(ServerProfile[] profiles, boolean allowRedirect) {
        if (profiles == null) {
            return;
        }
        for (ServerProfile profile : profiles) {
            if (profile == null) {
                continue;
            }
            Session session = new Session();
            // The session is added before openSession and removed on a false return, so callbacks
            // from a session that never started are ignored by the remove checks in the handlers.
            mTrySessions.add(session);
            if (!session.openSession(mUin, profile, allowRedirect)) {
                mTrySessions.remove(session);
            }
        }
    }

    public void onOpenSessionSuccess(final Session session, final int reason) {
        mHandler.post(() -> {
            // Only sessions still in the try list count; late or duplicate results from closed
            // sessions are ignored.
            if (!mTrySessions.remove(session)) {
                return;
            }
            SessionStatstic.Instance().updateOpenSessionStatstic(session);
            if (reason == 1 && session.getRedictServerProfile() != null) {
                // the server sent us elsewhere: open there, keep this one in case that fails
                closeAll(mTrySessions);
                mRedirectFromSession = session;
                Session redirect = new Session();
                redirect.setRedirectBeforeClientIp(session.getCurrentClientIp());
                mTrySessions.add(redirect);
                // Passing false for allowRedirect limits redirects to one hop. If the target
                // cannot start, the redirecting session is used instead.
                if (!redirect.openSession(mUin, session.getRedictServerProfile(), false)) {
                    mTrySessions.remove(redirect);
                    useSession(session);
                }
                return;
            }
            useSession(session);
        });
    }

    private void useSession(Session session) {
        // When the redirect target wins, the session that redirected is closed. When the
        // redirecting session itself is used because the target failed, it is kept.
        if (mRedirectFromSession != null && mRedirectFromSession != session) {
            mRedirectFromSession.close();
        }
        mRedirectFromSession = null;
        closeAll(mTrySessions);
        mMasterSession = session;
        mState = OPENED_STATE;
        mServerManager.save(session.getServerProfile());
        SessionStatstic.Instance().stopOpenSessionStatisic(session.getServerProfile(), mOpenSeq, mHandler);
        WnsLogUtils.i(TAG, "session opened " + session.getServerProfile());
        ArrayList<Request> cached;
        // The cache is copied and cleared under the lock, then its requests are sent outside the
        // lock in arrival order.
        synchronized (mCacheRequests) {
            cached = new ArrayList<>(mCacheRequests);
            mCacheRequests.clear();
        }
        for (Request request : cached) {
            session.handleRequest(request);
        }
    }

    public void onOpenSessionFail(final Session session, final int reason) {
        mHandler.post(() -> {
            if (!mTrySessions.remove(session)) {
                return;
            }
            WnsLogUtils.w(TAG, "open session failed " + session.getServerProfile() + ", reason = " + reason);
            SessionStatstic.Instance().updateOpenSessionStatistic(session, reason - 1);
            session.close();
            // Any failure while a redirect is pending falls back to the redirecting session
            // without asking for more servers.
            if (mRedirectFromSession != null) {
                // the redirect target failed: the session that sent us there still works
                useSession(mRedirectFromSession);
                return;
            }
            // getNext may return null, which starts nothing. The attempt fails only once no other
            // session is still trying.
            tryProfiles(mServerManager.getNext(session.getServerProfile(), reason), true);
            if (mTrySessions.isEmpty()) {
                allServersFailed(session.getServerProfile());
            }
        });
    }

    /**
     * Every server failed: the requests waiting for a session fail with the error an opening
     * session reported, else with the code the connect statistics give a failed connect in the
     * current run state.
     */
    private void allServersFailed(ServerProfile last) {
        // Returning to NO_SESSION_STATE lets the next sendRequest start a new attempt.
        mState = NO_SESSION_STATE;
        WnsGlobal.RuntimeState state = WnsGlobal.getRuntimeState();
        // Example: the code is 565 in Background, 566 in PowerSaving and 564 otherwise; a recorded
        // session error such as 700 replaces it.
        int errCode = state == WnsGlobal.RuntimeState.Background ? 565
                : state == WnsGlobal.RuntimeState.PowerSaving ? 566 : 564;
        if (mLastSessionError != 0) {
            errCode = mLastSessionError;
        }
        SessionStatstic.Instance().stopOpenSessionStatisic(last, errCode, mOpenSeq, mHandler, state, mListener);
        WnsLogUtils.e(TAG, "no server could be reached, errCode = " + errCode);
        ArrayList<Request> cached;
        synchronized (mCacheRequests) {
            cached = new ArrayList<>(mCacheRequests);
            mCacheRequests.clear();
        }
        for (Request request : cached) {
            request.notifyError(errCode, "open session failed");
        }
    }

    private void closeAll(List<Session> sessions) {
        // Closes each session of a copy, then clears the list itself.
        for (Session s : new ArrayList<>(sessions)) {
            s.close();
        }
        sessions.clear();
    }

    public void onSessionError(final Session session, final int errCode) {
        mHandler.post(() -> {
            // An error from a session still opening becomes the attempt's last error. It is then
            // handled as an open failure with reason 1, which posts again and runs on a later
            // turn.
            if (mTrySessions.contains(session)) {
                mLastSessionError = errCode;
                onOpenSessionFail(session, 1);
                return;
            }
            // Errors from any other session are ignored.
            if (session != mMasterSession) {
                return;
            }
            WnsLogUtils.w(TAG, "session error " + errCode + ", reopen");
            mMasterSession = null;
            mState = NO_SESSION_STATE;
            session.close();
            boolean waiting;
            synchronized (mCacheRequests) {
                waiting = !mCacheRequests.isEmpty();
            }
            // With nothing waiting, no reopen happens here; the next sendRequest opens a session.
            if (waiting) {
                internalOpen(mUin, errCode);
            }
        });
    }

    public void onIdle() {
        WnsLogUtils.d(TAG, "session idle");
    }

    public void onCertNeedUpdate(int version, int certType) {
        WnsLogUtils.w(TAG, "verify certificate needs update to " + version + ", type " + certType);
        // The update result is only logged.
        new HttpCertReqClient(retCode -> WnsLogUtils.i(TAG, "certificate update result " + retCode))
                .executeCertUpdateReq(version);
    }

    public void onServerOverload() {
        WnsLogUtils.w(TAG, "server overload");
    }

    public void onDataReponseError(int wnsCode, String errMsg, String url) {
        WnsLogUtils.e(TAG, "data response error " + wnsCode + ": " + errMsg + (url == null ? "" : ", " + url));
    }

    /**
     * type 0: a Request with its reply set; type 1: a TlvResponse.
     */
    public void onDataResponse(final Object response, final int type) {
        mHandler.post(() -> {
            // Responses of any other type are ignored.
            if (type == 0) {
                mResponseManager.handleResponse((Request) response);
            } else if (type == 1) {
                TlvResponse tlv = (TlvResponse) response;
                mResponseManager.handleTlvResponse(tlv.getRequest(), tlv.isLast(), tlv.tlvBuf());
            }
        });
    }

    @Override
    public void onLinkTrackCallback(long uin, long traceId, int sdkCost, int accCost) {
        sendRequest(new WNSLinkTrackRequest(uin, traceId, sdkCost, accCost));
    }

    public void addCacheRequest(Request request) {
        if (request == null) {
            return;
        }
        synchronized (mCacheRequests) {
            mCacheRequests.add(request);
        }
        // Armed even while no session exists, so cached requests can time out.
        scheduleTimeoutCheck();
    }

    /**
     * Through the open session, or cached until one opens (opening one when none is).
     */
    public boolean sendRequest(final Request request) {
        return mHandler.post(() -> {
            Session session = mMasterSession;
            // When opened, the request goes straight to the master session. While opening it only
            // waits. With no session it waits and an open starts with reason 10, using the
            // manager's uin or, before any open, the request's own uin.
            if (mState == OPENED_STATE && session != null) {
                session.handleRequest(request);
                scheduleTimeoutCheck();
                return;
            }
            addCacheRequest(request);
            if (mState == NO_SESSION_STATE) {
                internalOpen(mUin == 0 ? request.getUIN() : mUin, 10);
            }
        });
    }

    public boolean sendData(long uin, RemoteData.TransferArgs args, OnDataSendListener listener) {
        RetryInfo retryInfo = new RetryInfo(args.getRetryFlag(), args.getRetryCount(), args.getRetryPkgId());
        TransferRequest request = new TransferRequest(uin, args.getBusiData(), args.getCommand(), args.isTlvFlag(),
                args.isNeedCompress(), 12, args.getTimeout(), retryInfo, listener);
        request.setPriority(args.getPriority());
        // The anonymous id is set only when the arguments carry one.
        if (args.getAnonymousId() != null) {
            request.setAnonymousId(args.getAnonymousId());
        }
        return sendRequest(request);
    }

    /**
     * A heartbeat is a handshake on the open session, carrying the scene that asked for it.
     */
    public boolean sendHeartBeat(final long uin, final byte scene) {
        final Session session = mMasterSession;
        // Without an open session the heartbeat is not sent: an open is queued and false is
        // returned.
        if (session == null || !isOpened()) {
            open(uin, 10);
            return false;
        }
        HandShakeRequest request = new HandShakeRequest(uin, false, new OnDataSendListener() {
            @Override
            public void onDataSendProgress(long id, boolean hasMore, byte[] part) {
            }

            @Override
            public void onDataSendSuccess(long id, int wnsCode, Object rsp, boolean hasTlv, android.os.Bundle extra) {
                // A reply marks the session's first heartbeat as answered.
                session.setFirstHBBack(true);
            }

            @Override
            public void onDataSendFailedWithBizCode(long id, int wnsCode, int bizCode, String msg, android.os.Bundle extra) {
                WnsLogUtils.w(TAG, "heartbeat failed " + wnsCode);
            }
        }, (byte) session.getServerProfile().getServerType(), (byte) 0, scene);
        return sendRequest(request);
    }

    public boolean registerBusiPush(long uin, RemoteData.PushRegArgs args, final IRemoteCallback callback) {
        final PushRegisterRequest request = new PushRegisterRequest(uin, args);
        request.setCallback(new OnDataSendListener() {
            @Override
            public void onDataSendProgress(long id, boolean hasMore, byte[] part) {
            }

            @Override
            public void onDataSendSuccess(long id, int bizCode, Object uid, boolean hasTlv, android.os.Bundle extra) {
                RemoteData.PushRegResult result = new RemoteData.PushRegResult();
                result.setWNSCode(0);
                result.setBizCode(bizCode);
                // A byte[] reply is decoded with the platform's default charset into the device
                // id; any other object leaves the device id unset.
                if (uid instanceof byte[]) {
                    result.setDeviceId(new String((byte[]) uid));
                }
                // The servant learns the result before the client callback runs.
                pushRegistered(request.getUIN(), 0, bizCode, request);
                answer(callback, result);
            }

            @Override
            public void onDataSendFailedWithBizCode(long id, int wnsCode, int bizCode, String msg, android.os.Bundle extra) {
                RemoteData.PushRegResult result = new RemoteData.PushRegResult();
                result.setWNSCode(wnsCode);
                result.setBizCode(bizCode);
                result.setResultMsg(msg);
                pushRegistered(request.getUIN(), wnsCode, bizCode, request);
                answer(callback, result);
            }
        });
        return sendRequest(request);
    }

    /** Tells the account's servant how its push registration ended. */
    private static void pushRegistered(long uin, int wnsCode, int bizCode, PushRegisterRequest request) {
        // With no servant for the uin, the result reaches only the client.
        AbstractBizServant servant = WnsBinder.Instance.bizServantFor(uin);
        if (servant != null) {
            servant.onPushRegisterResult(wnsCode, bizCode, request);
        }
    }

    private static void answer(IRemoteCallback callback, RemoteData result) {
        if (callback == null) {
            return;
        }
        try {
            callback.onRemoteCallback(result.toBundle());
        } catch (RemoteException e) {
            WnsLogUtils.e(TAG, "push register callback", e);
        }
    }

    /**
     * Closes the sessions; the server is not told (tellServer has no request of its own here).
     */
    public void simpleLogOff(final long uin, final boolean tellServer, final boolean closeSession) {
        mHandler.post(() -> {
            WnsLogUtils.i(TAG, "logoff uin = " + uin + ", tellServer = " + tellServer);
            if (!closeSession) {
                return;
            }
            closeAll(mTrySessions);
            if (mRedirectFromSession != null) {
                mRedirectFromSession.close();
                mRedirectFromSession = null;
            }
            if (mMasterSession != null) {
                mMasterSession.close();
                mMasterSession = null;
            }
            mState = NO_SESSION_STATE;
        });
    }

    public void pushAck(long uin, String cmd, int seq, long time, String attach) {
        // cmd and seq are only logged; the ack itself carries time and attach.
        WnsLogUtils.d(TAG, "push ack " + cmd + " seq = " + seq);
        sendRequest(new PushResponseAck(uin, new PushResponseAck.PushRspData(time, attach), null, WnsGlobal.isPowerSave()));
    }

    public void rspPush(long uin, PushResponseAck.PushRspData data) {
        sendRequest(new PushResponseAck(uin, data, null, WnsGlobal.isPowerSave()));
    }

    public void rspLogCtrl(long uin) {
        // The report carries an empty body.
        sendRequest(new LogReportRequest(uin, new byte[0], false, false));
    }

    /**
     * The SDK has no request for the list to test; speed tests start from the list they are given.
     */
    public void getTestSpeedIpList(long uin, byte apn) {
        WnsLogUtils.i(TAG, "getTestSpeedIpList uin = " + uin + ", apn = " + apn + ": no list request");
    }

    public void reportSpeedTest(long uin, ArrayList<WnsReportTestIpInfo> list) {
        sendRequest(new SpeedTestReportRequest(uin, list));
    }

    private void scheduleTimeoutCheck() {
        // At most one check is pending at a time.
        if (!mHandler.hasMessages(MSG_CHECK_TIMEOUT)) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_INTERVAL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_OPEN_SESSION_TIMEOUT) {
            // The statistics get a copy of the try list.
            SessionStatstic.Instance().openSessionTimeoutStatisic(mHandler, new ArrayList<>(mTrySessions));
            return true;
        }
        if (msg.what != MSG_CHECK_TIMEOUT) {
            // Returning false lets the Handler handle other messages itself.
            return false;
        }
        Session session = mMasterSession;
        if (session != null) {
            session.checkRequestsTimeout();
        }
        ArrayList<Request> expired = new ArrayList<>();
        boolean more;
        synchronized (mCacheRequests) {
            for (Request r : mCacheRequests) {
                if (r.isRequestTimeout()) {
                    expired.add(r);
                }
            }
            // Expired cached requests are removed under the lock and told of error 515 outside it.
            mCacheRequests.removeAll(expired);
            more = !mCacheRequests.isEmpty();
        }
        for (Request r : expired) {
            r.notifyError(515, "read time out");
        }
        // The loop stops once the cache is empty and the master session has no requests; the next
        // send or cached request starts it again.
        if (more || (session != null && !session.isNoRequest())) {
            scheduleTimeoutCheck();
        }
        return true;
    }
}
