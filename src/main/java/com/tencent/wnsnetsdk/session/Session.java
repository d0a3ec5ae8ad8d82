/*
 * Runs one client session to one server, from opening the connection, through the handshakes, to
 * sending requests and closing. openSession picks a TCP or HTTP connection by protocol, creates a
 * new SecurityBuilder and posts MSG_CONNECT. When the connection reports success, OnConnect queues
 * a security handshake and then a normal handshake, and their two listeners decide together
 * whether mCurState becomes INITED or falls back to NO_INIT. Requests enter through handleRequest,
 * which parks them in RequestManager and posts MSG_HANDLE_REQUEST so that OnMsgProc encodes and
 * sends them. Received bytes pass through WupBuffer to RequestManager under the same lock that
 * guards encoding, and errors, timeouts and overload all end in SessionManager.onSessionError.
 */
package com.tencent.wnsnetsdk.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.ServiceProvider;
import com.tencent.wnsnetsdk.base.os.info.WifiDash;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.ConfigManager;
import com.tencent.wnsnetsdk.config.IpInfo;
import com.tencent.wnsnetsdk.config.IpInfoManager;
import com.tencent.wnsnetsdk.config.Operator;
import com.tencent.wnsnetsdk.data.protocol.HandShakeRequest;
import com.tencent.wnsnetsdk.data.protocol.OnDataSendListener;
import com.tencent.wnsnetsdk.data.protocol.Request;
import com.tencent.wnsnetsdk.data.protocol.RequestManager;
import com.tencent.wnsnetsdk.data.protocol.RequestManagerSink;
import com.tencent.wnsnetsdk.data.protocol.SecurityHandshakeRequest;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;
import com.tencent.wnsnetsdk.network.DomainManager;
import com.tencent.wnsnetsdk.network.HttpConnection;
import com.tencent.wnsnetsdk.network.IConnection;
import com.tencent.wnsnetsdk.network.IConnectionCallback;
import com.tencent.wnsnetsdk.network.TcpConnection;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.ISecurityStateListener;
import com.tencent.wnsnetsdk.security.SecurityBuilder;
import com.tencent.wnsnetsdk.service.WakeLockManager;
import com.tencent.wnsnetsdk.service.WnsGlobal;
import com.tencent.wnsnetsdk.util.DeviceUtil;
import com.tencent.wnsnetsdk.util.InetUtils;
import com.tencent.wnsnetsdk.util.TextUtil;
import com.tencent.wnsnetsdk.util.WupTool;

import java.util.regex.PatternSyntaxException;

/**
 * One object serves as the connection callback, the handler for messages posted to the connection,
 * and the security-state listener, so all three paths read and write the same state fields.
 */
public class Session implements IConnectionCallback, MsgProc, ISecurityStateListener {
	/**
	 * True only in HANDSHAKE_INITED_STATE.
	 */
	public boolean isAvailable() {
		return (mCurState == HANDSHAKE_INITED_STATE);
	}

	/**
	 * True when RequestManager holds no requests of any kind.
	 */
	public boolean isNoRequest() {
		return mReqMgr.isEmpty();
	}

	/**
	 * Returns false while handshaking. Once INITED, it returns true only after RequestManager
	 * reports that every send is done. NO_INIT and any other state count as waiting. onSendEnd
	 * uses this to tell SessionManager the session has gone idle.
	 */
	public boolean isWaiting() {
		switch (mCurState) {
		case HANDSHAKE_INITING_STATE:
			return false;
		case HANDSHAKE_INITED_STATE:
			if (mReqMgr.isAllSendDone() == true) {
				return true;
			} else {
				return false;
			}
		default:
			// 异常状态，直接返回true
			return true;
		}
	}

	/**
	 * Same state rules as isWaiting, but in the INITED state the test is a RequestManager weight
	 * of zero rather than all sends being done.
	 */
	public boolean isIdle() {
		switch (mCurState) {
		case HANDSHAKE_INITING_STATE:
			return false;
		case HANDSHAKE_INITED_STATE:
			if (mReqMgr.getWeight() == 0) {
				return true;
			} else {
				return false;
			}
		default:
			// 异常状态，直接返回true
			return true;
		}
	}

	@Override
	public boolean onStart() {
		// Protocol 1 names the calling thread for TCP and protocol 2 names it for HTTP. Any other
		// protocol leaves the name unchanged, and the method always reports success.
		if (null != mServerProfile && mServerProfile.getProtocol() == 1) {
			Thread.currentThread().setName("TcpSession");
		} else if (null != mServerProfile && mServerProfile.getProtocol() == 2) {
			Thread.currentThread().setName("HttpSession");
		}
		return true;
	}

	@Override
	public void OnMsgProc(int msgId, Object msgObj, int param) {
		switch (msgId) {
		case MSG_CONNECT: {
			// With no profile there is nothing to connect to, so the open fails with reason 1, the
			// same reason used for a failed DNS lookup or a failed connect.
			if (mServerProfile == null) {
				WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnMsgProc mServerProfile == null!!!");
				onOpenSessionFail(1);
				return;
			}
			long start = System.currentTimeMillis();

			String realIp = null;
			// A host that is not an IP literal is resolved through DomainManager. If that yields
			// null, the open fails before any socket work starts.
			if (!TextUtil.isIpFormat(mServerProfile.getServerIP())) {
				realIp = DomainManager.Instance().getDomainIP(mServerProfile.getServerIP());
				if (realIp == null) {
					onOpenSessionFail(1);
					return;
				}
			} else {
				realIp = mServerProfile.getServerIP();
			}

			WnsLogUtils.i(TAG, String.format("[Session No:%d] ", mSessionNO) + "connect " + mServerProfile);
			// The connect clock starts after resolution. mDnsWaitTime is therefore only the lookup
			// time: a start at 1000 and resolution at 1040 give 40 ms. connectStatistic and
			// getOpenSessionTimecost both measure from this point.
			mConnectStartTime = System.currentTimeMillis();

			mDnsWaitTime = mConnectStartTime - start;

			// The setting is read with bounds 1 and 3600000 and a default of 20000 ms.
			int connectTimeout = SettingQuerier.queryInt("ConnectTimeout", 1, 3600000, 20000);

			if (mConn != null) {
				MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_CONNECT_START);
				// The server type is set on the connection before connecting, because requests
				// sent later copy it with getSessionType.
				mConn.setSessionType(mServerProfile.getServerType());
				mConn.connect(realIp, mServerProfile.getServerPort(), mServerProfile.getProxyIP(), mServerProfile.getPorxyPort(), connectTimeout,
					0);
			}
			break;
		}
		case MSG_HANDLE_REQUEST: {
			Request req = (Request) msgObj;
			if (req == null) {
				return;
			} else {
				// The request is sent only if RequestManager still holds it as pending. If
				// removePendingRequest returns null, the message is dropped without sending
				// anything.
				if (mReqMgr != null) {
					Request ret = mReqMgr.removePendingRequest(req);
					if (ret == null) {
						return;
					}
				}
			}

			// HTTP 协议不支持 session id
			if (mServerProfile != null) {
				// HTTP (protocol 2) turns off session ids in RequestManager. This is applied each
				// time a request is handled.
				if (mServerProfile.getProtocol() == 2) {
					mReqMgr.setSessionIdSupported(false);
				}
			}

			byte[] data = null;
			// Encoding takes the same lock as decoding and as openSession's replacement of
			// mSecurityBuilder, so a request is never built with a builder that is being swapped.
			synchronized (mSecurityBuilderLock) {
				data = mReqMgr.handleRequest(req, mSecurityBuilder);
			}
			if (data == null) {
				// The request's own encode error is used when it is nonzero. Otherwise the code is
				// 526; for example, an encode error of 0 reports 526.
				req.notifyError((req.getEncodeErrorCode() != 0) ? req.getEncodeErrorCode() : 526,
					"wns package error");
			} else {
				// The request is stamped with the connection's address, type, protocol and queue
				// time before sending. The sequence number passed to SendData is what later
				// onSendBegin, onSendEnd and OnTimeOut calls carry back.
				req.setServerIP(mConn.getServerIP());
				req.setServerPort(mConn.getServerPort());
				req.setServerType(mConn.getSessionType());
				req.setPushQueueTime(System.currentTimeMillis());
				req.setProtocol(mConn.getConnectionType());
				mConn.SendData(data, req.getSeqNo(), req.getSendTimeout(), req.getRecvTimeout());
			}
			break;
		}
		case MSG_CHECK_TIMEOUT: {
			// The number of requests RequestManager expired is added to the running read-timeout
			// count, which may force a reconnect.
			int tout = mReqMgr.checkRequestsTimeout();
			mReadTimeoutCount += tout;
			checkIsReadTimeOutTooMany();
			break;
		}
		case MSG_DISCONNECT: {
			if (mConn != null) {
				mConn.disconnect();
			}
			break;
		}
		case MSG_MARK_BACKGROUND: {
			markEnterBackground();
			break;
		}
		default:
			WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnMsgProc unknow uMsgID = " + msgId);
			break;
		}
	}

	@Override
	public boolean OnConnect(boolean success, int reason) {
		MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_CONNECTED);
		connectStatistic(reason);

		if (success) {
			sendHandShake();
		} else {
			onOpenSessionFail(1);
		}
		return true;
	}

	@Override
	public boolean onError(int status) {
		WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "onError socketStatus " + status);

		// A security handshake still in flight is dropped whatever the main state is.
		if (mSecurityState == SECURITY_HANDSHAKE_INITING_STATE) {
			if (mReqMgr != null) {
				mReqMgr.removeSecurityHandshakeRequest();
			}
		}

		switch (mCurState) {
		// During the handshake the normal handshake request is dropped. Status 526 fails the open
		// with reason 3; every other status uses reason 2.
		case HANDSHAKE_INITING_STATE: {
			mReqMgr.removeHandshakeRequest();
			if (status == 526) {
				onOpenSessionFail(3);
			} else {
				onOpenSessionFail(2);
			}
		}
			break;

		case HANDSHAKE_INITED_STATE: {
			// An established session falls back to NO_INIT, and RequestManager's remainRequest is
			// called with 0 before SessionManager is told.
			mCurState = HANDSHAKE_NO_INIT_STATE;
			mReqMgr.remainRequest(0);
			SessionManager.Instance().onSessionError(this, status);
		}
			break;
		// NO_INIT is not handled here, so an error after the session has already failed or reset
		// is only logged.
		default:
			WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "onError wrong state = " + mCurState);
			break;
		}
		return true;
	}

	@Override
	public boolean OnDisconnect() {
		WnsLogUtils.i(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnDisconnect");
		// The buffer is reset so that a partial packet from this connection is not joined to bytes
		// from the next one. Both handshake requests are then dropped and remainRequest is called
		// with 0; mCurState is left as it is.
		mWupBuffer.reset();

		if (null != mReqMgr) {
			mReqMgr.removeSecurityHandshakeRequest();
		}
		if (null != mReqMgr) {
			mReqMgr.removeHandshakeRequest();
		}
		if (null != mReqMgr) {
			mReqMgr.remainRequest(0);
		}
		return true;
	}

	@Override
	public boolean OnTimeOut(int seq, int errCode) {
		WnsLogUtils.d(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnTimeOut seqNo = " + seq + ",reason = " + errCode);
		// Code 514 resets and reconnects at once. Codes 515 and 527 count as one read timeout
		// toward the reconnect threshold. Code 530 comes from WupBuffer's OnAddTimeOut and is only
		// passed to RequestManager. All other codes are ignored.
		switch (errCode) {
		case 514: {
			mCurState = HANDSHAKE_NO_INIT_STATE;
			disConnect();
			SessionManager.Instance().onSessionError(this, 514);
			break;
		}
		case 527:
		case 515: {
			mReqMgr.notifyReadTimeout(seq);
			mReadTimeoutCount += 1;
			checkIsReadTimeOutTooMany();
			break;
		}
		case 530: {
			mReqMgr.addReadTimeout(seq);
			break;
		}
		default:
			// do nothing
			break;
		}
		return true;
	}

	@Override
	public boolean OnRecv(final byte[] data) {
		if (mWupBuffer != null) {
			int wlid = -1;
			try {
				// In the background, a wake lock lasting WakeLockOnRecvLife (bounds 0 to one hour,
				// default 1000 ms) is held while the bytes are appended and parsed. The finally
				// block releases whatever id was obtained, which is -1 when none was acquired.
				if (!WnsGlobal.isForeground()) {
					long release_time = SettingQuerier.queryLong("WakeLockOnRecvLife", 0, 1L * 60 * 60 * 1000, 1000);
					wlid = WakeLockManager.getInstance().acquire(Global.getContext(), release_time);
				}
				// append is where complete packets are cut and passed to mWBSink, so decoding and
				// request callbacks happen inside this call.
				mWupBuffer.append(data);
			} catch (WnsSocketExecption e) {
				WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnRecv", e);
				// A socket-level parse error drops the connection and goes through onError with
				// the exception's code. Any other exception is only logged. Both return false.
				disConnect();
				onError(e.errCode);
				return false;
			} catch (Exception e) {
				WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnRecv", e);
				return false;
			} finally {
				WakeLockManager.getInstance().release(wlid);
			}
		}
		return true;
	}

	@Override
	public boolean onSendBegin(int seq) {
		return mReqMgr.onSendBegin(seq);
	}

	@Override
	public boolean onSendEnd(int seq) {
		// After RequestManager records the finished send, SessionManager is told the session is
		// idle whenever isWaiting holds.
		boolean result = mReqMgr.onSendEnd(seq);
		if (isWaiting()) {
			SessionManager.Instance().onIdle();
		}
		return result;
	}

	/**
	 * Requests enter here from callers, from sendHandShake and from RequestManager's reSend sink.
	 */
	public boolean handleRequest(Request request) {
		if (request == null) {
			WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "handleRequest request == null");
			return false;
		}
		WnsLogUtils.d(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", request.getSeqNo()) + String.format("[C:%s] ", request.getCommand()) + "handleRequest");
		// The request is added as pending before posting, because MSG_HANDLE_REQUEST sends only
		// requests it can still remove from the pending set.
		lastReqTime = System.currentTimeMillis();
		mReqMgr.addPendingRequest(request);
		request.setSessionNo(mSessionNO);
		int res = postMessage(MSG_HANDLE_REQUEST, request, 0);

		// postMessage returns 801 when the connection refuses the message and 800 when there is no
		// connection. Any other nonzero result is reported as 520.
		if (res != 0) {
			if (res == 801)
				request.notifyError(res, "wns queue message too much, just make message less");
			else if (res == 800)
				request.notifyError(res, "conn == nil as load wns lib,");
			else
				request.notifyError(520, "wns not ready");
		}
		// The connection is woken whether or not the post succeeded. The method returns true only
		// for a successful post.
		if (mConn != null) {
			mConn.wakeUp();
		}

		return res == 0;
	}

	public boolean markEnterBackgroundFlag() {
		// With no requests there is nothing to mark, which counts as success. Otherwise the
		// marking runs later in OnMsgProc, and the return value says whether posting worked.
		if (mReqMgr.isEmpty()) {
			return true;
		}
		int res = postMessage(MSG_MARK_BACKGROUND, null, 0);

		return res == 0;
	}

	public boolean checkRequestsTimeout() {
		// Skips posting when RequestManager is empty; otherwise the timeout scan runs in
		// OnMsgProc.
		if (mReqMgr.isEmpty()) {
			return true;
		}
		int res = postMessage(MSG_CHECK_TIMEOUT, null, 0);

		return res == 0;
	}

	/**
	 * The handshake requests are removed outright. Every other request is expired with code 622.
	 */
	public void forceAllTImeout() {
		if (null != mReqMgr) {
			mReqMgr.removeSecurityHandshakeRequest();
		}
		if (null != mReqMgr) {
			mReqMgr.removeHandshakeRequest();
		}
		if (null != mReqMgr) {
			mReqMgr.forceAllTimeout(622, ("forceAllTimeout"));
		}
	}

	public void close() {
		if (mReqMgr != null) {
			mReqMgr.removeSecurityHandshakeRequest();
		}
		if (mReqMgr != null) {
			mReqMgr.removeHandshakeRequest();
		}
		// A close code stored earlier, by setCloseErrorCode or by a 2820 certificate update, takes
		// the place of the default 515.
		if (mCloseErrorCode != 0) {
			if (mReqMgr != null) {
				mReqMgr.forceAllTimeout(mCloseErrorCode, ("close session"));
			}
		} else {
			if (mReqMgr != null) {
				mReqMgr.forceAllTimeout(515, ("close session"));
			}

		}

		// After the connection is stopped and cleared, postMessage returns 800 for this session
		// until openSession creates a new one.
		if (mConn != null) {
			mConn.stop();
			mConn = null;
		}
	}

	/**
	 * Same as close() except that the caller's reason is used for every expired request, ignoring
	 * mCloseErrorCode.
	 */
	public void close(int reason) {
		if (mReqMgr != null) {
			mReqMgr.removeSecurityHandshakeRequest();
		}
		if (mReqMgr != null) {
			mReqMgr.removeHandshakeRequest();
		}
		if (mReqMgr != null) {
			mReqMgr.forceAllTimeout(reason, ("close session"));
		}
		if (mConn != null) {
			mConn.stop();
			mConn = null;
		}
	}

	public long getLastReqTime() {
		return lastReqTime;
	}

	public boolean isFirstHBBack() {
		return firstHBBack;
	}

	public void setFirstHBBack(boolean firstHBBack) {
		this.firstHBBack = firstHBBack;
	}

	public int getWeight() {
		return mReqMgr.getWeight();
	}

	public ServerProfile getServerProfile() {
		return mServerProfile;
	}

	/**
	 * Set only when a handshake reply names a redirect IP different from the current server IP.
	 */
	public ServerProfile getRedictServerProfile() {
		return mRedictServerProfile;
	}

	/**
	 * A null profile or protocol 0 is refused with false. Otherwise the method always returns
	 * true, and the outcome arrives later through SessionManager callbacks.
	 */
	public boolean openSession(long uin, ServerProfile sp, boolean allowRedirect) {
		if (null == sp || sp.getProtocol() == 0) {
			return false;
		}
		mUin = uin;
		misAllowRedict = allowRedirect;
		mReadTimeoutCount = 0;

		if (mServerProfile != null) {
			/**
			 * 如果前后两次连接服务器的协议不一致，则认为协议发生变化
			 */
			if (mServerProfile.getProtocol() != sp.getProtocol()) {
				/**
				 * 1、强制断开连接
				 */
				if (mConn != null) {
					mConn.stop();
				}

				if (sp.getProtocol() == 1) {
					mConn = new TcpConnection(this);
				} else if (sp.getProtocol() == 2) {
					mConn = new HttpConnection(this);
				}
				mServerProfile = sp;
				try {
					if (mConn != null) {
						mConn.start();
					}
				} catch (Throwable e) {
					WnsLogUtils.e(TAG, "connection start failed", e);
				}
			}
		} else {
			/**
			 * 如果为系统中第一次连接
			 */
			if (sp.getProtocol() == 1) {
				// On the first open, a failed or throwing start is reported to SessionManager as
				// 562. The method still goes on to reset state and post MSG_CONNECT.
				mConn = new TcpConnection(this);
			} else if (sp.getProtocol() == 2) {
				mConn = new HttpConnection(this);
			}
			mServerProfile = sp;
			boolean ret = false;
			try {
				ret = mConn.start();
			} catch (Throwable e) {
				ret = false;
				WnsLogUtils.e(TAG, "connection start failed", e);
			}

			if (ret == false) {
				SessionManager.Instance().onSessionError(this, 562);
			}
		}

		mServerProfile = sp;

		// Server types 7, 8 and 9 never request a redirect, whatever the caller allowed.
		if (mServerProfile.getServerType() == 7 || mServerProfile.getServerType() == 8 || mServerProfile.getServerType() == 9)
			misAllowRedict = false;

		// Both handshakes restart as INITING and any handshake reply cached from an earlier open
		// is cleared, so a stale reply cannot be parsed for this connection.
		mCurState = HANDSHAKE_INITING_STATE;
		mSecurityState = SECURITY_HANDSHAKE_INITING_STATE;
		mCacheHandshakeDownstream = null;
		boolean isSpecial = false;
		if (mServerProfile.getServerType() == 7) {
			isSpecial = true;
		}
		// Each open gets a fresh SecurityBuilder, marked special only for server type 7. It is
		// swapped under the lock so that concurrent encode or decode calls see either the old
		// builder or the new one.
		synchronized (mSecurityBuilderLock) {
			mSecurityBuilder = new SecurityBuilder(DeviceUtil.getAndroidId(), this, isSpecial);
		}
		/**
		 * 4、连接服务器
		 */
		postMessage(MSG_CONNECT, null, 0);
		return true;
	}

	public boolean isCrossOpr() {
		return mCrossOpr;
	}

	/**
	 * Nothing is recorded when the network is down, and an HTTP connect failure is not recorded.
	 * On success the server type sets the result code: types 1 to 6 map to 541 to 546 (type 3
	 * gives 543), type 8 maps to 572, and any other type gives 0. On failure the code becomes 564,
	 * 565 or 566 for foreground, background or power saving, and any other runtime state keeps the
	 * raw error code.
	 */
	private void connectStatistic(int errorCode) {
		if (!NetworkDash.isAvailable()) {
			return;
		}

		if (null != mServerProfile && mServerProfile.getProtocol() == 2 && errorCode != 0) {
			return;
		}

		String connDetail = "";
		if (NetworkDash.isMobile()) {
			connDetail = connDetail + "signalStrength = " + NetworkDash.getCellLevel();
		} else {
			connDetail = connDetail + "signalStrength = " + WifiDash.getSignalLevel();
		}

		String statDetail = "connect result:[" + mServerProfile + ", " + connDetail;
		// The time cost runs from mConnectStartTime, so DNS time is left out.
		long timeout = System.currentTimeMillis() - mConnectStartTime;
		int statErrorCode = errorCode;
		String textMsg;
		if (errorCode == 0) {
			switch (mServerProfile.getServerType()) {
			case 1:
				statErrorCode = 541;
				break;
			case 2:
				statErrorCode = 542;
				break;
			case 3:
				statErrorCode = 543;
				break;
			case 4:
				statErrorCode = 544;
				break;
			case 5:
				statErrorCode = 545;
				break;
			case 6:
				statErrorCode = 546;
				break;
			case 8:
				statErrorCode = 572;
				break;
			default:
				statErrorCode = 0;
			}
			textMsg = String.format("[Session No:%d] ", mSessionNO) + statDetail + ",timecost = " + timeout + "ms,errorCode = " + statErrorCode + "]";
			WnsLogUtils.i(TAG, textMsg);
		} else {

			WnsGlobal.RuntimeState state = WnsGlobal.getRuntimeState();
			if (state == WnsGlobal.RuntimeState.Foreground) {
				statErrorCode = 564;
			} else if (state == WnsGlobal.RuntimeState.Background) {
				statErrorCode = 565;
			} else if (state == WnsGlobal.RuntimeState.PowerSaving) {
				statErrorCode = 566;
			}

			textMsg = String.format("[Session No:%d] ", mSessionNO) + statDetail + ",timecost = " + timeout + "ms,errorCode = " + statErrorCode + "]";
			WnsLogUtils.w(TAG, textMsg);
		}

		String remoteHost = "";
		int remotePort = 0;
		if (mConn != null) {
			remoteHost = mConn.getServerIP();
		}
		if (mConn != null) {
			remotePort = mConn.getServerPort();
		}

		Statistic stat = AccessCollector.getInstance().create();
		stat.setValue(Statistic.CommandId, "wns.internal.connect");
		stat.setValue(Statistic.ServerIP, remoteHost);
		stat.setValue(Statistic.Port, remotePort);
		stat.setValue(Statistic.ToUIN, mUin);
		stat.setValue(Statistic.TimeCost, timeout);
		stat.setValue(Statistic.ResultCode_i, statErrorCode);
		stat.setValue(Statistic.Detail, statDetail);
		AccessCollector.getInstance().collect(stat);

		// When the APN is new, the same values are also reported a second time under a separate
		// first-connect command id.
		if (SessionConst.isNewApn()) {
			Statistic stat2 = AccessCollector.getInstance().create();
			stat2.setValue(Statistic.CommandId, "wns.internal.connect.first");
			stat2.setValue(Statistic.ServerIP, remoteHost);
			stat2.setValue(Statistic.Port, remotePort);
			stat2.setValue(Statistic.ToUIN, mUin);
			stat2.setValue(Statistic.TimeCost, timeout);
			stat2.setValue(Statistic.ResultCode_i, statErrorCode);
			stat2.setValue(Statistic.Detail, statDetail);
			AccessCollector.getInstance().collect(stat2);
		}
	}

	private void checkIsReadTimeOutTooMany() {
		// The threshold has bounds 1 to 100 and a default of 5, so by default the fifth read
		// timeout in a row forces a reconnect. The count also returns to zero whenever mWBSink
		// receives any downstream data.
		int TIMEOUT_RETRY_THRESH_HOLD = SettingQuerier.queryInt("TimeoutRetryThreshold", 1, 100,
			5);
		if (mReadTimeoutCount >= TIMEOUT_RETRY_THRESH_HOLD) {
			WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "checkIsReadTimeOutTooMany mReadTimeoutCount = " + mReadTimeoutCount + ",force reconnect");
			disConnect();
			mReqMgr.remainRequest(0);
			mReadTimeoutCount = 0;
			SessionManager.Instance().onSessionError(this, 515);
		}
	}

	/**
	 * Used as the security handshake timeout when SecurityHandshakeTimeout is not set.
	 */
	public static final long DEFUALT_SECURITY_HANDSHAKE_TIMEOUT = 30 * 1000; // 30 * 1000ms

	/**
	 * Receives the outcome of the normal handshake request queued by sendHandShake.
	 */
	public class HandShakeListener implements OnDataSendListener {
		private HandShakeListener() {
		}

		@Override
		public void onDataSendProgress(long uin, boolean hasMore, byte[] partBuffer) {

		}

		@Override
		public void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String errMsg, Bundle bundle) {
			MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_HANDSHAKED);
			WnsLogUtils.d(TAG, "No:" + getSessionNO() + " Handshake onDataSendFailed.. when:mCurState:" + mCurState);
			// A failure matters only while the session is still opening. The pending security
			// handshake is dropped and the open fails with reason 2.
			if (mCurState == HANDSHAKE_INITING_STATE) {
				if (mReqMgr != null) {
					mReqMgr.removeSecurityHandshakeRequest();
				}

				onOpenSessionFail(2);
			}
		}

		@Override
		public void onDataSendSuccess(long uin, int code, Object downstream, boolean hasTlv, Bundle extra) {
			MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_HANDSHAKED);
			WnsLogUtils.d(TAG, "No:" + getSessionNO() + " Handshake onDataSendSuccess.. when:mCurState:" + mCurState + " mSecurityState:" + mSecurityState);
			// The reply is parsed only once the security handshake has finished. While it is still
			// running, the reply is cached for SecurityHandshakeListener. With the security state
			// at NO_INIT, after a failed open, the reply is dropped.
			if (mSecurityState == SECURITY_HANDSHAKE_INITED_STATE) {
				parseHandshakeRsp((QmfDownstream) downstream);
			} else if (mSecurityState == SECURITY_HANDSHAKE_INITING_STATE) {
				// 安全握手未完成，先缓存回包
				mCacheHandshakeDownstream = (QmfDownstream) downstream;
			}
		}
	}

	public int getResetRetryCount() {
		return mResetRetryCount;
	}

	/**
	 * Only counts upward here. Reading and acting on the count is left to callers.
	 */
	public void increaseResetRetryCount() {
		mResetRetryCount += 1;
	}

	@Override
	public void onCertNeedUpdate(int updateFlag, int certType) {
		// Only certificate type 2820 is kept as the close code for later close() and STATE_End
		// handling. Every update is forwarded to SessionManager.
		if (certType == 2820) {
			mCloseErrorCode = certType;
		}
		SessionManager.Instance().onCertNeedUpdate(updateFlag, certType);
	}

	/**
	 * The stored code replaces 515 in close() and 700 in onChangeSecurityState, and takes effect
	 * only when one of those runs later.
	 */
	public void setCloseErrorCode(int closeErrorCode) {
		WnsLogUtils.w(TAG, "[Session No:" + mSessionNO + "] should be closed later when closeErrorCode:" + closeErrorCode);
		mCloseErrorCode = closeErrorCode;
	}

	@Override
	public void onChangeSecurityState(SecurityBuilder.SecurityState oldState, SecurityBuilder.SecurityState currState) {
		// Only the transition to STATE_End acts. Both states reset, the connection is dropped, and
		// the remaining requests and SessionManager get the close code, or 700 when none is
		// stored.
		if (currState == SecurityBuilder.SecurityState.STATE_End) {
			WnsLogUtils.e(TAG, "SecurityState has been changed to end, just reset session");
			mCurState = HANDSHAKE_NO_INIT_STATE;
			mSecurityState = SECURITY_HANDSHAKE_NO_INIT_STATE;
			disConnect();
			int closeError = (mCloseErrorCode != 0) ? mCloseErrorCode : 700;
			mReqMgr.remainRequest(closeError);
			SessionManager.Instance().onSessionError(this, closeError);
		}
	}

	/**
	 * Returns the text before the first "/", for example "x" from "x/y/5". Null, empty or "/"
	 * input gives "", since splitting "/" yields an empty array.
	 */
	private String clientInfoToClientIp(String stClientInfo) {
		String sClientIp = "";
		String[] sClientInfoList;
		if (stClientInfo == null) {
			return sClientIp;
		}
		if (stClientInfo.length() < 1) {
			return sClientIp;
		}
		try {
			sClientInfoList = stClientInfo.split("/");
		} catch (PatternSyntaxException e) {
			return sClientIp;
		}
		if (sClientInfoList == null || sClientInfoList.length < 1) {
			return sClientIp;
		}
		sClientIp = sClientInfoList[0];
		return sClientIp;
	}

	/**
	 * Runs in OnMsgProc, and does nothing once RequestManager has emptied since the message was
	 * posted.
	 */
	private void markEnterBackground() {
		if (mReqMgr == null) {
			return;
		}
		if (mReqMgr.isEmpty()) {
			return;
		}
		mReqMgr.markEnterBackgroundFlag();
	}

	private boolean parseHandshakeRsp(QmfDownstream rsp) {
		// A null reply returns false without changing any state. An empty business buffer counts
		// as a plain success, with reason 0 and no decoding.
		if (rsp == null) {
			return false;
		}
		if (rsp.BusiBuff == null || rsp.BusiBuff.length == 0) {
			onOpenSessionSuccess(0);
			return true;
		}

		WnsCmdHandShakeRsp handShakeRsp = (WnsCmdHandShakeRsp) WupTool.decodeWup(WnsCmdHandShakeRsp.class, rsp.BusiBuff);
		if (handShakeRsp == null) {
			onOpenSessionFail(2);
			return false;
		}

		// For a session opened to a redirect target (server type 2), the client IP the server
		// reports must match the IPv4 address recorded before the redirect. A mismatch fails the
		// open with reason 2. The check is skipped when either value is empty or the earlier one
		// is not valid IPv4.
		String clientIp = clientInfoToClientIp(handShakeRsp.clientinfo);
		// 重定向前后的 clientip 不一致时不建立重定向会话
		if (mServerProfile.getServerType() == 2 && !TextUtils.isEmpty(clientIp)
			&& !TextUtils.isEmpty(mRedirectBeforeClientIp) && InetUtils.isValidInet4Address(mRedirectBeforeClientIp) && !clientIp.equals(mRedirectBeforeClientIp)) {
			WnsLogUtils.w(TAG, "Ignore build redirect_ip session, as redirect_ip's clientip(" + clientIp + ") != last clientip:" + mRedirectBeforeClientIp);
			onOpenSessionFail(2);
			return false;
		}

		if (handShakeRsp.clientinfo != null && handShakeRsp.clientinfo.length() >= 1) {
			mCurrentClientIp = clientIp;
			setWifiOperator(handShakeRsp.clientinfo);
		}
		// Only a cross_opr value of exactly 1 counts as cross-operator.
		mCrossOpr = (handShakeRsp.cross_opr == 1 ? true : false);

		WnsLogUtils.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", rsp.Seq) + "HandShake success [clientinfo = " + handShakeRsp.clientinfo + ",uprinciple = "
			+ (int) handShakeRsp.uprinciple + ",cross_opr = " + (int) handShakeRsp.cross_opr + "]");

		// Only the first redirect entry is used, and the list is cleared. When it names the IP
		// already in use, the open is treated as a normal success.
		if (handShakeRsp.redirect.size() > 0) {
			IpInfo redictIp = IpInfoManager.toIpInfo(handShakeRsp.redirect.get(0), 0);
			handShakeRsp.redirect.clear();
			if (mServerProfile.getServerIP().equals(redictIp.ip) == false) {

				WnsLogUtils.w(TAG, "HandShake need redirect ip = " + redictIp.ip + ", port = " + redictIp.port);
				// The redirect profile keeps the current proxy and protocol and takes server type
				// 2, the type the client-IP check above applies to. Success reason 1 marks the
				// open as needing a redirect.
				mRedictServerProfile = new ServerProfile(redictIp.ip, redictIp.port, mServerProfile.getProxyIP(), mServerProfile.getPorxyPort(), mServerProfile.getProtocol(), 2);

				onOpenSessionSuccess(1);
				return true;
			}
		}

		onOpenSessionSuccess(0);
		return true;
	}

	private boolean sendHandShake() {
		WnsLogUtils.d(TAG, String.format("[Session No:%d] ", mSessionNO) + "sendHandShake");
		// Bounds 1 to 3600000 ms with a default of 30000.
		int handshake_timeout = SettingQuerier.queryInt("HandshakeTimeout", 1, 3600000, 30000);

		// operator
		int opr = Operator.Unknown.operatorCode();
		// The operator code sent is the mobile provider's code on cellular, the WIFI code on
		// Wi-Fi, and Unknown otherwise.
		if (NetworkDash.isMobile()) {
			String op = NetworkDash.getAccessPoint().getProvider().getName();
			opr = Operator.getProviderCode(op);
		} else if (NetworkDash.isWifi()) {
			opr = Operator.WIFI.operatorCode();
		}

		long securityHandshakeTimeout = SettingQuerier.queryLong("SecurityHandshakeTimeout", 0L, 120000L,
			DEFUALT_SECURITY_HANDSHAKE_TIMEOUT);
		Request securityReq = new SecurityHandshakeRequest(mUin, new SecurityHandshakeListener());
		securityReq.setReqeustTimeOut((int) securityHandshakeTimeout);
		securityReq.setPriority((byte) 1);
		boolean isAllowRedirect = misAllowRedict;

		// IP stack type 2 is treated as IPv6-only, where redirect is turned off for this handshake
		// only; misAllowRedict is left unchanged.
		if (ApnInfo.getIPStack() == 2) {
			WnsLogUtils.d(TAG, "not support for ipv6-only stack redirect");
			isAllowRedirect = false;
		}

		Request handsharkeReq = new HandShakeRequest(mUin, isAllowRedirect, new HandShakeListener(), (byte) mServerProfile.getServerType(), (byte) opr, (byte) 0);

		WnsLogUtils.d(TAG, "handshake timeout:" + handshake_timeout);

		handsharkeReq.setReqeustTimeOut(handshake_timeout);
		handsharkeReq.setPriority((byte) 1);

		// The session id goes back to 0 before the new handshakes are encoded.
		if (mReqMgr != null) {
			mReqMgr.setSessionId(0L);
		}

		// The security handshake is queued ahead of the normal one. Both go through handleRequest,
		// so each can fail on its own with a post error.
		handleRequest(securityReq);
		handleRequest(handsharkeReq);

		return true;
	}

	private void doNetMatchStatistic(int operatorTemp) {
		// Recorded only off Wi-Fi. Server operator values 3, 5 and 8 map to operator codes, and
		// any other value leaves 0.
		if (NetworkDash.isWifi()) {
			return;
		}

		byte clientOperatorCode = 0;
		if (operatorTemp == 3) {
			clientOperatorCode = Operator.CMCT.operatorCode();
		} else if (operatorTemp == 5) {
			clientOperatorCode = Operator.Unicom.operatorCode();
		} else if (operatorTemp == 8) {
			clientOperatorCode = Operator.CMCC.operatorCode();
		}
		int ispMNONetMatch = convertToIsp(NetworkDash.getProvider());
		int ispMNVNetMatch = convertToIsp(NetworkDash.getProvider(true));

		// The result is three bits: bit 2 is set when the server's operator differs from the
		// carrier provider, bit 1 when it differs from the virtual-operator provider, and bit 0
		// when those two providers differ. For example, a server operator that differs from both
		// while the providers agree gives 110, which is 6.
		int matchResult = (((clientOperatorCode == ispMNONetMatch ? 0 : 1) << 2) | ((clientOperatorCode == ispMNVNetMatch ? 0 : 1) << 1) | (ispMNONetMatch == ispMNVNetMatch ? 0 : 1));
		String imsi_NetMatch = NetworkDash.getIMSI();

		StringBuilder strNetMatchInfo = new StringBuilder();
		strNetMatchInfo.append(clientOperatorCode).append("|").append(NetworkDash.getApnName()).append("|").append(imsi_NetMatch);
		Statistic netMatchStat = AccessCollector.getInstance().create();
		netMatchStat.setValue(Statistic.CommandId, "wns.internal.netmatchinfo");
		netMatchStat.setValue(Statistic.ResultCode_i, matchResult);
		netMatchStat.setValue(Statistic.Detail, strNetMatchInfo.toString());
		netMatchStat.setValue(Statistic.ToUIN, mUin);
		AccessCollector.getInstance().collect(netMatchStat);
	}

	/**
	 * Null and any provider not listed give 0; the three listed providers give 1, 2 and 3.
	 */
	private int convertToIsp(ServiceProvider provider) {
		if (provider == null) {
			return 0;
		}

		if (provider == ServiceProvider.CHINA_MOBILE) {
			return 1;
		} else if (provider == ServiceProvider.CHINA_UNICOM) {
			return 2;
		} else if (provider == ServiceProvider.CHINA_TELECOM) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Splits the client info on "/". The first field is recorded as the client IP and the last
	 * field is parsed as the operator number. For "x/5" the IP is "x" and the operator is 5.
	 */
	private void setWifiOperator(String clientInfo) {
		IpInfoManager globalIpList = ConfigManager.getInstance().getIpInfoManager();
		if (globalIpList == null) {
			return;
		}

		String[] clientInfoList;

		try {
			clientInfoList = clientInfo.split("/");
		} catch (PatternSyntaxException e) {
			return;
		}
		if (clientInfoList == null || clientInfoList.length < 1) {
			return;
		}
		if (mServerProfile != null) {
			// Nothing is recorded when the server's cached address is IPv6.
			String ip = DomainManager.Instance().queryDomainIP(mServerProfile.getServerIP());
			if (InetUtils.isValidInet6Address(ip)) {
				WnsLogUtils.w(TAG, "not support record ipv6 clientinfo:" + clientInfo);
				return;
			}
		}
		AccessCollector.getInstance().setClientIP(clientInfoList[0]);
		ApnInfo.setClientIp(clientInfoList[0]);

		int operator = 0;
		// With a single field, the last field is the IP text itself, so parsing fails and the
		// method returns after the IP has already been recorded.
		String clientOperator = clientInfoList[clientInfoList.length - 1];
		try {
			operator = Integer.parseInt(clientOperator);
		} catch (NumberFormatException e) {
			return;
		}
		globalIpList.setOperator(operator);

		doNetMatchStatistic(operator);
	}

	public void onOpenSessionSuccess(int reason) {
		mOpenSessionDoneTime = System.currentTimeMillis();
		// Entering INITED also allows overload resets from this point on. Reason 0 is a plain open
		// and reason 1 means a redirect is needed.
		mCurState = HANDSHAKE_INITED_STATE;
		mCanResetByOverload = true;
		SessionManager.Instance().onOpenSessionSuccess(this, reason);
	}

	/**
	 * Reasons used in this class are 1 for connect or DNS problems, 2 for handshake failures, and
	 * 3 for error 526 during the handshake. The security state also drops to NO_INIT, which blocks
	 * later handshake replies from being parsed or cached.
	 */
	public void onOpenSessionFail(int reason) {
		mOpenSessionDoneTime = System.currentTimeMillis();
		mCurState = HANDSHAKE_NO_INIT_STATE;
		mSecurityState = SECURITY_HANDSHAKE_NO_INIT_STATE;
		SessionManager.Instance().onOpenSessionFail(this, reason);
	}

	/**
	 * Measured from the start of the connect, after DNS, to the moment the open succeeded or
	 * failed.
	 */
	public long getOpenSessionTimecost() {
		return (mOpenSessionDoneTime - mConnectStartTime);
	}

	/**
	 * Reached through the RequestManager sink for code 621. It resets like the STATE_End handling
	 * but uses the caller's code.
	 */
	public void handleResetWithOverload(int errorCode) {
		mCurState = HANDSHAKE_NO_INIT_STATE;
		mSecurityState = SECURITY_HANDSHAKE_NO_INIT_STATE;
		disConnect();
		mReqMgr.remainRequest(errorCode);
		SessionManager.Instance().onSessionError(this, errorCode);
	}

	/**
	 * Returns 0 when the message was posted, 800 when there is no connection or the call hits a
	 * null, and 801 when the connection refuses the message.
	 */
	private int postMessage(int uMsgID, Object msgObj, int param) {
		if (mConn == null) {
			WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "postMessage " + uMsgID + " mConn == null!!!!");
			return 800;
		}

		try {
			if (!mConn.PostMessage(uMsgID, msgObj, param, this)) {
				WnsLogUtils.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "mMessage must be full!!!!uMsg = " + uMsgID);
				return 801;
			} else {
				return 0;
			}
		} catch (NullPointerException e) {
			return 800;
		}
	}

	/**
	 * The disconnect itself runs later in OnMsgProc. Without a connection the call does nothing,
	 * and its result is discarded.
	 */
	public void disConnect() {
		postMessage(MSG_DISCONNECT, null, 0);
	}

	public String getCurrentClientIp() {
		return mCurrentClientIp;
	}

	public void setRedirectBeforeClientIp(String redirectClientIp) {
		mRedirectBeforeClientIp = redirectClientIp;
	}

	public static final String TAG = "Session";

	/**
	 * Message ids handled by OnMsgProc.
	 */
	public static final int MSG_CONNECT = 1;

	public static final int MSG_HANDLE_REQUEST = 2;

	public static final int MSG_CHECK_TIMEOUT = 3;

	public static final int MSG_DISCONNECT = 4;

	public static final int MSG_MARK_BACKGROUND = 5;

	/**
	 * Values of mCurState.
	 */
	public static final int HANDSHAKE_NO_INIT_STATE = 0;
	public static final int HANDSHAKE_INITING_STATE = 1;
	public static final int HANDSHAKE_INITED_STATE = 2;

	/**
	 * Values of mSecurityState.
	 */
	public static final int SECURITY_HANDSHAKE_NO_INIT_STATE = 0;
	public static final int SECURITY_HANDSHAKE_INITING_STATE = 1;
	public static final int SECURITY_HANDSHAKE_INITED_STATE = 2;

	/**
	 * Replaced by openSession when the protocol changes and set to null by both close methods.
	 */
	public IConnection mConn = null;
	public ServerProfile mServerProfile = null;
	/**
	 * 重定向后的host
	 */
	public ServerProfile mRedictServerProfile = null;
	/**
	 * 是否允许重定向
	 */
	public boolean misAllowRedict = true;
	public RequestManager mReqMgr = null;
	public WupBuffer mWupBuffer = null;
	public long mUin = 0;

	/**
	 * Updated by every handleRequest call, including handshakes and resends.
	 */
	public long lastReqTime;

	/**
	 * 读超时次数
	 */
	public int mReadTimeoutCount = 0;

	/**
	 * 连接服务开始时间
	 */
	public long mConnectStartTime = 0;

	public boolean firstHBBack;

	/**
	 * Only INITED accepts ordinary traffic; isAvailable, isWaiting and isIdle all read it.
	 */
	public int mCurState = HANDSHAKE_NO_INIT_STATE;

	/**
	 * 解SecurityKey包的状态
	 */
	public volatile int mSecurityState = SECURITY_HANDSHAKE_INITED_STATE;

	public void setSessionNO(int sessionNO) {
		mSessionNO = sessionNO;
	}

	public int getSessionNO() {
		return mSessionNO;
	}

	/**
	 * Assigned a fresh number in the constructor and used in every log prefix.
	 */
	public int mSessionNO = 0;

	public long mOpenSessionDoneTime = 0;

	public long mDnsWaitTime = 0;

	public boolean mCrossOpr = false;

	public String mCurrentClientIp = null;

	public String mRedirectBeforeClientIp = null;

	public long getDnsWaitTime() {
		return mDnsWaitTime;
	}

	/**
	 * 重建次数
	 */
	public volatile int mResetRetryCount = 0;

	/**
	 * 关闭原因码
	 */
	public int mCloseErrorCode = 0;

	/**
	 * The sink and lock fields are initialised before this body runs, whatever their order in the
	 * source, so RequestManager and WupBuffer get non-null sinks. The 65536 passed to WupBuffer is
	 * kept as is.
	 */
	public Session() {
		mConn = null;
		mServerProfile = null;
		mReadTimeoutCount = 0;
		mSessionNO = SessionConst.generateSessionNO();
		mReqMgr = new RequestManager(mRMSink);
		mWupBuffer = new WupBuffer(mWBSink, 65536);
		mCurState = HANDSHAKE_NO_INIT_STATE;
	}

	/**
	 * Any complete packet or TLV block resets the read-timeout count before it is decoded under
	 * the security lock.
	 */
	public WupBufferSink mWBSink = new WupBufferSink() {
		@Override
		public boolean OnRecvDownStream(byte[] downstream) {
			mReadTimeoutCount = 0;
			synchronized (mSecurityBuilderLock) {
				return mReqMgr.OnRecv(downstream, mSecurityBuilder);
			}
		}

		@Override
		public boolean OnRecvTlv(boolean isCompressed, boolean isLast, boolean hasTag, int uncompressLen, byte[] data) {
			mReadTimeoutCount = 0;
			synchronized (mSecurityBuilderLock) {
				return mReqMgr.onTlvRecv(isCompressed, isLast, hasTag, uncompressLen, data, mSecurityBuilder);
			}
		}

		// Passes on as a 530 timeout, which only informs RequestManager.
		@Override
		public boolean OnAddTimeOut(int seq) {
			return OnTimeOut(seq, 530);
		}
	};

	/**
	 * Resends reuse handleRequest. isSendDone is false when there is no connection.
	 */
	public RequestManagerSink mRMSink = new RequestManagerSink() {
		@Override
		public boolean reSend(Request req) {
			return handleRequest(req);
		}

		@Override
		public boolean isSendDone(int seq) {
			if (mConn != null) {
				return mConn.isSendDone(seq);
			}
			return false;
		}

		@Override
		public void onSessionError(int errCode) {
			// Code 621 resets the session only after a successful open has set mCanResetByOverload
			// and EnableResetOverload (0 or 1, default 1) is 1; otherwise it is ignored. Every
			// other code goes through onError.
			if (errCode == 621) {
				WnsLogUtils.d(TAG, "[Session No:" + mSessionNO + "]: onResetSessionCallback，errCode:" + errCode + " canResetByOverload:" + mCanResetByOverload);
				if (mCanResetByOverload) {
					if (SettingQuerier.queryInt("EnableResetOverload", 0, 1, 1) == 1) {
						handleResetWithOverload(errCode);
					} else {
						WnsLogUtils.w(TAG, "ignore to trigger reset when overload");
					}
				}
			} else {
				onError(errCode);
			}
		}

		@Override
		public int getSessionNo() {
			return mSessionNO;
		}
	};

	/**
	 * Holds a normal handshake reply that arrived before the security handshake finished.
	 * openSession clears it.
	 */
	public QmfDownstream mCacheHandshakeDownstream = null;

	/**
	 * 是否允许因过载重置 session
	 */
	public volatile boolean mCanResetByOverload = false;

	/**
	 * 安全校验相关
	 */
	public ISecurityBuilder mSecurityBuilder = null;

	/**
	 * Guards mSecurityBuilder across encoding in OnMsgProc, decoding in mWBSink, and replacement
	 * in openSession.
	 */
	public Object mSecurityBuilderLock = new Object();

	/**
	 * The security handshake and the normal handshake run in parallel. A handshake reply that
	 * arrives first is cached by HandShakeListener and parsed here once the security handshake
	 * succeeds. The cached reply is parsed while mSecurityState is still INITING, and the state is
	 * switched to INITED afterwards unless the open failed. A handshake reply arriving later than this is parsed directly
	 * by HandShakeListener.
	 */
	public class SecurityHandshakeListener implements OnDataSendListener {
		private SecurityHandshakeListener() {
		}

		@Override
		public void onDataSendProgress(long uin, boolean hasMore, byte[] partBuffer) {

		}

		@Override
		public void onDataSendSuccess(long uin, int code, Object downstream, boolean hasTlv, Bundle extra) {
			MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_SECURITY_HANDSHAKED);
			WnsLogUtils.d(TAG, "No:" + getSessionNO() + " SecurityHandshake onDataSendSuccess.. mSecurityState:" + mSecurityState);
			if (mSecurityState == SECURITY_HANDSHAKE_INITING_STATE) {
				if (mCacheHandshakeDownstream != null) {
					// 处理安全握手完成前缓存的握手回包
					parseHandshakeRsp(mCacheHandshakeDownstream);
				}

				// parseHandshakeRsp may call onOpenSessionFail, which moves the state to NO_INIT.
				// That is why the state is checked again before it is marked INITED.
				if (mSecurityState == SECURITY_HANDSHAKE_INITING_STATE) {
					mSecurityState = SECURITY_HANDSHAKE_INITED_STATE;
				}
			}
		}

		@Override
		public void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String errMsg, Bundle bundle) {
			MonitorHelper.getInstance().recordNetServiceEvent(MonitorHelper.MonitorEvent.NET_SERVICE_SESSION_SECURITY_HANDSHAKED);
			WnsLogUtils.d(TAG, "No:" + getSessionNO() + " SecurityHandshake onDataSendFailed.. when:mSecurityState:" + mSecurityState);
			// While INITING, the normal handshake request is dropped and the open fails with
			// reason 2. The NO_INIT state this leaves means any later normal handshake reply is
			// ignored.
			if (mSecurityState == SECURITY_HANDSHAKE_INITING_STATE) {
				if (mReqMgr != null) {
					mReqMgr.removeHandshakeRequest();
				}

				onOpenSessionFail(2);
			}
		}
	}
}
