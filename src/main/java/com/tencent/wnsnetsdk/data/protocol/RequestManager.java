/*
 * Tracks outgoing requests by sequence number and routes each decoded server reply either back to
 * the request that is waiting for it or to a push handler. handleRequest serializes a request,
 * stamps it with a session id, and registers it in requestMap when it expects a reply. OnRecv
 * parses the incoming bytes with the shared parser and passes the result to handleResponse, which
 * either matches the sequence number to a registered request or falls back to push dispatch.
 * onTlvRecv handles replies that arrive in TLV chunks, decrypting and decompressing each chunk.
 * allPendingRequestMap holds queued requests, and the timeout, forced-failure and remainRequest
 * paths drain both maps.
 */
package com.tencent.wnsnetsdk.data.protocol;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.data.Error;
import com.tencent.wnsnetsdk.data.push.BusinessPush;
import com.tencent.wnsnetsdk.data.push.GroupPushHandler;
import com.tencent.wnsnetsdk.data.push.IPush;
import com.tencent.wnsnetsdk.data.push.LogUploadPush;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.service.WakeLockManager;
import com.tencent.wnsnetsdk.service.WnsBinder;
import com.tencent.wnsnetsdk.service.WnsGlobal;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.session.TlvResponse;
import com.tencent.wnsnetsdk.util.DeviceInfos;
import com.tencent.wnsnetsdk.util.Parser;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;
import com.tencent.wnsnetsdk.util.compress.ICompression;

import jce.codec.extra.attribute.ExtraMap;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Relies on the single parser instance: onTlvRecv reads the sequence number and encryption type
 * that the most recent parse left there, so it must follow that parse.
 */
public class RequestManager {

    public static final String TAG = "RequestManager";

    /**
     * Requests whose serialization succeeded and which need a reply, keyed by sequence number. An
     * entry leaves on a non-TLV reply, on the last TLV chunk, on timeout, on forced failure, or on
     * a chunk error.
     */
    public ConcurrentHashMap<Integer, Request> requestMap = new ConcurrentHashMap<>();

    /**
     * Filled only by addPendingRequest, keyed by sequence number, so a later request with the same
     * number replaces the earlier one.
     */
    public ConcurrentHashMap<Integer, Request> allPendingRequestMap = new ConcurrentHashMap<>();

    /**
     * Keys are full commands for the "wns" prefix and the text before the first dot for every
     * other command; see handlePushRsp.
     */
    public ConcurrentHashMap<String, IPush> pushMap = new ConcurrentHashMap<>();

    public RequestManagerSink mSink = null;

    /**
     * Reused for every receive. setDatas replaces its input, and the getters report on the latest
     * parse.
     */
    public Parser parser = new Parser();
    public boolean mIsSessionIdSupported = false;
    /**
     * Zero means no session id. It is reset to zero when support is off, when the server reports
     * code 1053 or 1065, or through setSessionId.
     */
    public long mSessionId = 0;

    public final String KEY_EXTRA_APP_DOWNLOAD = "app_dl_url";
    public final String KEY_EXTRA_PUSHACK = "PUSH_ATTACH";

    /**
     * header:2 Flag + 1 EncType + 2 ExtenTag + 4 Len
     */
    public static final int TLV_HEADER_LENGTH = 9;
    /**
     * Length in bytes of the authentication tag that leads a tagged TLV chunk body.
     */
    public static final int TLV_HEADER_GCM_TAG_LENGTH = 16;

    /**
     * GroupPush and wns.PushAudioChatSignal share one handler instance. The sink may be null, and
     * every use of mSink checks for that.
     */
    public RequestManager(RequestManagerSink sink) {

        pushMap.put("GroupPush", GroupPushHandler.getInstance());
        pushMap.put("wns.PushAudioChatSignal", GroupPushHandler.getInstance());

        pushMap.put("wns.logupload", LogUploadPush.Instance());
        pushMap.put("wns.push", BusinessPush.Instance());

        mSink = sink;
    }

    /**
     * Joins the token key bytes, the device info string and the QUA string, then takes
     * String.hashCode widened to long, so the result always lies within the int range. The same
     * inputs give the same id, which lets handleRequest tell whether the id changed.
     */
    private long generateSessionId(Request request) {
        long newSessionId;
        final byte DEFAULT_KEY_16 = 1;

        QmfTokenInfo tokenInfo = request.getTokenInfo();
        byte[] key = null;
        // Without a token or token key, a fixed two-byte key {1, 1} is used, so requests without
        // tokens still get a stable id.
        if (tokenInfo == null || tokenInfo.getKey() == null) {
            key = new byte[]{DEFAULT_KEY_16, DEFAULT_KEY_16};
        } else {
            key = tokenInfo.getKey();
        }
        String sviid = Request.getQUA();
        String toMD5 = Convert.bytesToStr(key) + DeviceInfos.getInstance()
                .getSimpleDeviceInfos(false) + sviid;
        newSessionId = toMD5.hashCode();

        return newSessionId;
    }

    /**
     * Called for WnsCode 1915 before normal delivery. It reads the optional "app_dl_url" from the
     * encoded Extra map, falls back to a built-in message when the server sent none, and reports
     * all three values to SessionManager.
     */
    private void handleAlphaForbidden(QmfDownstream qmfDownstream) {
        ExtraMap extraAlpha = new ExtraMap();
        extraAlpha.decode(qmfDownstream.Extra);
        String dlurl = null;
        if (!extraAlpha.isEmpty() && extraAlpha.containsKey("app_dl_url")) {
            dlurl = (String) extraAlpha.get("app_dl_url");
        }

        String wnsErrorMsg = qmfDownstream.WnsErrorMsg;
        if (wnsErrorMsg == null) {
            wnsErrorMsg = "对不起，您的QQ号码没有获得内测资格，请下载外网正式版使用。";
        }

        SessionManager.Instance().onDataReponseError(qmfDownstream.WnsCode, wnsErrorMsg, dlurl);
    }

    /**
     * Routes an unmatched downstream to a push handler. For example, "wns.push" has the prefix
     * "wns", so the full command is looked up and BusinessPush is found. "GroupPush.x" is looked
     * up by "GroupPush", and a command with no dot uses the whole string as its prefix.
     */
    private void handlePushRsp(long uin, boolean needPushAck, QmfDownstream qmfDownstream) {
        IPush push;
        String cmdStr = qmfDownstream.ServiceCmd;
        if (cmdStr != null && cmdStr.length() > 0) {
            final int dotIndex = cmdStr.indexOf('.');
            final String cmdPrex = dotIndex < 0 ? cmdStr : cmdStr.substring(0, dotIndex);

            if ("wns".equals(cmdPrex)) {
                push = pushMap.get(cmdStr);
            } else {
                push = pushMap.get(cmdPrex);
            }

            if (push != null) {

                /**
                 * so now handle push but no need check biz uin here, just check
                 * business uin whether null if have current biz uin or default
                 * biz uin (999) then handle it
                 */
                if (WnsBinder.Instance.bizServantFor(uin) != null
                        || WnsBinder.Instance.bizServantFor(999L) != null) {
                    WnsLogUtils.w(TAG, "is push message coming");

                    // GroupPush is handled asynchronously. In the background, a wake lock lasting
                    // WakeLockHandlePushLife ms (default 1000, clamped to 0 through 2147483647)
                    // keeps the device awake until the handler reports success. In the foreground
                    // the sequence stays -1, and -1 is still passed to release.
                    if ("GroupPush".equals(cmdPrex)) {
                        int wakeLockSeq = -1;
                        if (!WnsGlobal.isForeground()) {
                            final long wakelockTime = SettingQuerier.queryLong("WakeLockHandlePushLife",
                                    0L, 2147483647L, 1000L);

                            wakeLockSeq = WakeLockManager.getInstance()
                                    .acquire(Global.getContext(), wakelockTime);
                        }

                        // The anonymous callback needs an effectively final copy of the lock
                        // sequence.
                        final int wakeLockSeqCopy = wakeLockSeq;
                        push.handlePushAsync(qmfDownstream, new IPush.HandlePushCallback() {
                            @Override
                            public void handledSucc() {
                                if (needPushAck) {
                                    sendPushAck(qmfDownstream);
                                }
                                // The ack and the lock release happen only inside handledSucc.
                                WakeLockManager.getInstance().release(wakeLockSeqCopy);
                            }
                        });
                    } else {
                        // Synchronous handlers are acked only when handlePush returns true and the
                        // parser said an ack is needed.
                        if (push.handlePush(qmfDownstream)) {
                            if (needPushAck) {
                                sendPushAck(qmfDownstream);
                            }
                        }
                    }
                } else {
                    WnsLogUtils.e(TAG, "receive others push ,uin=" + uin);
                }
            } else {
                WnsLogUtils.e(TAG, " got a unknown message1: cmd=" + qmfDownstream.ServiceCmd
                        + ", seqNo=" + qmfDownstream.Seq);
            }
        } else {
            WnsLogUtils.e(TAG, " got a unknown message2: cmd=" + qmfDownstream.ServiceCmd
                    + ", seqNo=" + qmfDownstream.Seq);
        }
    }

    /**
     * Echoes the server's PUSH_ATTACH value from the Extra map when present, otherwise null, with
     * the current time in whole seconds.
     */
    private void sendPushAck(QmfDownstream qmfDownstream) {
        ExtraMap pushAckExtra = new ExtraMap();
        pushAckExtra.decode(qmfDownstream.Extra);
        String pushAckAttach = null;
        if (!pushAckExtra.isEmpty()) {
            if (pushAckExtra.containsKey("PUSH_ATTACH")) {
                pushAckAttach = (String) pushAckExtra.get("PUSH_ATTACH");
            }
        }

        // send push ack
        SessionManager.Instance().pushAck(qmfDownstream.Uin, qmfDownstream.ServiceCmd,
                qmfDownstream.Seq, System.currentTimeMillis() / 1000, pushAckAttach);
    }

    /**
     * data : received qmfDownstream data
     * determine push or not, contain data or not
     * and handleResponse
     */
    public boolean OnRecv(byte[] data, ISecurityBuilder securityHandler) {
        // Returns false for null data, a failed parse or an IOException, and true once a parsed
        // downstream has been handled.
        if (null == data) {
            return false;
        }

        parser.setDatas(data);
        try {
            long recvBeginTime = System.currentTimeMillis();
            QmfDownstream qmfDownstream = parser.parse(securityHandler);
            // A null result means the parse failed. A ping is dropped quietly, and any other
            // failure is turned into an error reply for the waiting request.
            if (qmfDownstream == null) {

                /**
                 *
                 * parse fail maybe ping network check
                 * reset the ping flag
                 */
                if (parser.isPing()) {
                    // Removes the first matching ping entry and stops, so the ping is not later
                    // reported as a read timeout.
                    Set<Integer> idSet = requestMap.keySet();
                    for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
                        Integer id = i.next();
                        Request nextRequest = requestMap.get(id);
                        if (nextRequest != null) {
                            if (nextRequest.getCommand() == "wns.ping") {
                                requestMap.remove(id);
                                break;
                            }
                        }
                    }
                    return false;
                }

                // others request parse fail
                qmfDownstream = new QmfDownstream();
                qmfDownstream.Seq = parser.getSeqNo();
                qmfDownstream.WnsCode = 601;
                if (parser.getRetCode() != 0) {
                    qmfDownstream.WnsCode = (short) parser.getRetCode();
                }
                qmfDownstream.WnsErrorMsg = Error.getErrorMessage(qmfDownstream.WnsCode);

                handleResponse(parser.getUin(), parser.isTlvPack(), parser.isNeedPushAck(), qmfDownstream, recvBeginTime);
                return false;
            }

            // Each successful parse refreshes session-id support, which can clear mSessionId
            // before the response is handled.
            setSessionIdSupported(parser.IsSessionIdSupported());
            if (parser.isOverload()) {
                SessionManager.Instance().onServerOverload();
            }

            handleResponse(parser.getUin(), parser.isTlvPack(), parser.isNeedPushAck(), qmfDownstream, recvBeginTime);

            // A reset-worthy overload is reported to the sink with 621 only after the current
            // response has been delivered.
            if (parser.isOverloadForReset()) {
                if (mSink != null) {
                    /**
                     * reconnect connection
                     */
                    mSink.onSessionError(621);
                }
            }
        } catch (IOException e) {
            WnsLogUtils.d(TAG, "OnRecv IOException");
            return false;
        }

        return true;
    }

    public void addPendingRequest(Request request) {
        if (request != null) {
            allPendingRequestMap.put(request.getSeqNo(), request);
        }
    }

    /**
     * Extends the deadline once so that at least half of RequestTimeout remains. With the default
     * 60000, addTimeOut is 30000. A 40000 ms request that has run for 25000 ms has 15000 left, so
     * 15000 is added, and the hasAddTimeout flag blocks a second extension.
     */
    public void addReadTimeout(int seqNo) {
        Request request = requestMap.get(seqNo);
        if (request != null && !request.hasAddTimeOut()) {
            int requestTimeOut = request.getReqeustTimeOut()
                    - (int) (System.currentTimeMillis() - request.getInitTime());
            final int read_timeout = SettingQuerier.queryInt("RequestTimeout", 1000, 3600000, 60000);
            int addTimeOut = read_timeout / 2;
            if (requestTimeOut < addTimeOut) {
                request.addTimeOut(addTimeOut - requestTimeOut);
                request.setHasAddTimeout(true);
            }
        }
    }

    /**
     * Collects timed-out requests first and notifies them after the scan, so callbacks see the map
     * already updated. Each one gets onRequestComplete(515) and then notifyError(515). Returns how
     * many were notified.
     */
    public int checkRequestsTimeout() {
        ConcurrentLinkedQueue<Request> requestTimeOutQueue = new ConcurrentLinkedQueue<>();

        Set<Integer> idSet = requestMap.keySet();
        for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
            Integer id = i.next();
            Request nextRequest = requestMap.get(id);
            if (nextRequest == null) {
                continue;
            }
            boolean requestTimeout = nextRequest.isRequestTimeout();
            if (requestTimeout) {
                requestMap.remove(id);

                // add failed to requestTimeOutQueue
                requestTimeOutQueue.add(nextRequest);
            }
        }

        // notify complete and error to call-back
        int count = 0;
        for (Request request : requestTimeOutQueue) {
            if (request != null) {
                WnsLogUtils
                        .e(TAG, "Request read time out command = " + request.getCommand() + " seqNo = " +
                                request.getSeqNo());
                request.onRequestComplete(515);
                request.notifyError(515, "read time out");
                count++;
            }
        }

        requestTimeOutQueue.clear();
        requestTimeOutQueue = null;

        return count;
    }

    /**
     * Fails every request in both maps with the given code. A request held in both maps leaves the
     * pending map during the first loop, so the second loop does not fail it again.
     */
    public void forceAllTimeout(int error, String notifyString) {
        ConcurrentLinkedQueue<Request> requestTimeOutQueue = new ConcurrentLinkedQueue<>();

        Set<Integer> idSet = requestMap.keySet();
        for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
            Integer id = i.next();
            if (id == null) {
                continue;
            }
            Request request = requestMap.remove(id);
            if (request != null) {

                // add failed to requestTimeOutQueue
                requestTimeOutQueue.add(request);
                removePendingRequest(request);
            }
        }

        // ConcurrentHashMap allows removal while its entry set is being iterated.
        for (Map.Entry<Integer, Request> entry : allPendingRequestMap.entrySet()) {
            Request request = entry.getValue();
            if (request != null) {
                removePendingRequest(request);
                requestTimeOutQueue.add(request);
            }
        }

        for (Request request : requestTimeOutQueue) {
            if (request != null) {
                WnsLogUtils.e(TAG, "forceAllTimeout requestMap request = " + request.getCommand() + " error code = "
                        + error);
                request.requestFailedWithBizCode(error, 0, notifyString);
            }
        }

        requestTimeOutQueue.clear();
        requestTimeOutQueue = null;
    }

    /**
     * Looks up by sequence number only, so it may return a different object that shares the
     * number.
     */
    public Request getPendingRequest(Request request) {
        if (request == null) {
            return null;
        } else {
            return allPendingRequestMap.get(request.getSeqNo());
        }
    }

    /**
     * Returns the live map rather than a snapshot.
     */
    public ConcurrentHashMap<Integer, Request> getRequestMap() {
        return requestMap;
    }

    public long getSessionId() {
        return mSessionId;
    }

    /**
     * The number of requests still awaiting a reply.
     */
    public int getWeight() {
        return requestMap.size();
    }

    /**
     * Returns null, and registers nothing, when the request is null or serialization fails.
     */
    public byte[] handleRequest(Request request, ISecurityBuilder securityHandler) {

        byte[] dataBuffer = null;

        if (request != null) {

            boolean sessionIdChanged = true;
            // Session-handshake and ping requests skip id computation but still send the current
            // mSessionId with the changed flag set. When support is off, the flag also stays true.
            if (request.getCommand().equalsIgnoreCase("wns.consult") || request.getCommand().equals("wns.ping")) {
                WnsLogUtils.i(TAG, "ping or securityHandshake has no sessionid");
            } else if (mIsSessionIdSupported) {
                long newSessionId = generateSessionId(request);
                if (newSessionId == mSessionId) {
                    sessionIdChanged = false;
                } else {
                    mSessionId = newSessionId;
                    sessionIdChanged = true;
                }
            }

            dataBuffer = request.executeRequest(mSessionId, sessionIdChanged, securityHandler);

            if (dataBuffer != null) {
                // Requests that need no reply are never tracked, so they cannot time out or be
                // matched.
                if (request.isNeedResponse()) {
                    requestMap.put(request.getSeqNo(), request);
                }
            } else {
                WnsLogUtils.e(TAG, "sendBuf is NULL handle Request fail");
            }
        }

        return dataBuffer;
    }

    /**
     * Matches a downstream to the request with the same sequence number, or treats it as a push.
     * Codes 1053, 1062 and 1065 adjust the session before delivery.
     */
    public void handleResponse(long uin, boolean isTlvPack, boolean needPushAck, QmfDownstream qmfDownstream, long recvBeginTime) {
        if (qmfDownstream == null) {
            WnsLogUtils.w(TAG, "handleResponse : null QmfDownstream.");
            return;
        }

        WnsLogUtils.i(TAG, String.format("[Session No:%d] ", mSink != null ? mSink.getSessionNo() : 0) + String.format(
                "[S:%d] ", qmfDownstream.Seq) + String.format("[C:%s] ", qmfDownstream.ServiceCmd) + "handleResponse [WnsCode = " + qmfDownstream.WnsCode + "]");

       	// The lookup happens before removal. A TLV request stays registered so that onTlvRecv can
       	// find its later chunks and remove it on the last one.
       	final Request request = requestMap.get(qmfDownstream.Seq);
       	
        if(!isTlvPack){
        	// remove for tlv request
        	requestMap.remove(qmfDownstream.Seq);
        }

        // An empty or null ServiceCmd counts as a match, which lets the synthetic error downstream
        // from OnRecv reach its request. A command mismatch makes it a push, even when the
        // sequence number is registered.
        if (request == null
                || (!request.getCommand().equalsIgnoreCase(qmfDownstream.ServiceCmd) && !TextUtils
                .isEmpty(qmfDownstream.ServiceCmd))) {
            handlePushRsp(uin, needPushAck, qmfDownstream);
        } else {
            request.setHasTlv(isTlvPack);

            request.setRecvBeginTime(recvBeginTime);
            request.setRecvTime(System.currentTimeMillis());
            if (!isTlvPack) {
                request.setRecvEndTime(System.currentTimeMillis());
            }

            if (qmfDownstream.WnsCode == 1915) {
                handleAlphaForbidden(qmfDownstream);
            }

            // On a session-hash error the session id is cleared and the request is handed to the
            // sink to resend. The caller does not receive this response.
            if (qmfDownstream.WnsCode == 1053) {
                WnsLogUtils.e(TAG, "handleResponse WnsCode == Error.WNS_CODE_ACC_INVALID_SESSIONHASH");
                setSessionId(0);  // clear the session_id
                if (mSink != null) {
                    mSink.reSend(request);
                }
            } else {
                // Code 1062 makes the sink reconnect, but the response is still delivered below.
                if (qmfDownstream.WnsCode == 1062) {
                    WnsLogUtils.w(TAG, "handleResponse WnsCode == " + qmfDownstream.WnsCode + ", reconnect");
                    if (mSink != null) {
                        mSink.onSessionError(qmfDownstream.WnsCode);
                    }
                }

                if (qmfDownstream.WnsCode == 1065) {
                    setSessionId(0);  // clear the session_id
                }

                // Kind 0 marks a whole response. onTlvRecv delivers chunks with kind 1.
                if (request.isNeedResponse()) {
                    request.setResponseUin(uin);
                    request.setStream(qmfDownstream);
                    SessionManager.Instance().onDataResponse(request, 0);
                }
            }
        }
    }

    /**
     * True when every tracked request has been marked sent by onSendEnd, including when the map is
     * empty.
     */
    public boolean isAllSendDone() {
        Set<Integer> keySet = requestMap.keySet();
        for (Iterator<Integer> i = keySet.iterator(); i.hasNext(); ) {
            Integer key = i.next();
            Request request = requestMap.get(key);
            if (request != null) {
                if (!request.isSent()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return requestMap.isEmpty();
    }

    /**
     * Flags each request still tracked so its handling can tell that the app went to the
     * background.
     */
    public void markEnterBackgroundFlag() {
        Set<Integer> keySet = requestMap.keySet();
        for (Iterator<Integer> i = keySet.iterator(); i.hasNext(); ) {
            Integer key = i.next();
            Request request = requestMap.get(key);
            if (request != null) {
                request.setHitBackground(true);
            }
        }
    }

    /**
     * Removes the request before failing it, so a repeated call for the same number does nothing.
     */
    public void notifyReadTimeout(int seqNo) {
        Request timeOutRequest = requestMap.remove(seqNo);
        if (timeOutRequest != null) {
            timeOutRequest.requestFailedWithBizCode(515, 0, "read time out");
        }
    }

    /**
     * Returns whether the number is tracked. Untracked requests, such as those needing no reply,
     * get no send timestamps.
     */
    public boolean onSendBegin(int seqNo) {
        if (requestMap.containsKey(seqNo)) {
            Request request = requestMap.get(seqNo);
            if (request != null) {
                request.setSendBeginTime(System.currentTimeMillis());
            }
            return true;
        }
        return false;
    }

    /**
     * Also marks the request sent, which isAllSendDone and the sink's send state depend on.
     */
    public boolean onSendEnd(int seqNo) {
        if (requestMap.containsKey(seqNo)) {
            Request request = requestMap.get(seqNo);
            if (request != null) {
                request.setSendEndTime(System.currentTimeMillis());
                request.sent(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles one chunk for the request with the parser's current sequence number. Returns true
     * when the chunk is delivered or no reply is needed, and false on any failure. The last chunk
     * removes the request before the checks, so it is never left registered.
     */
    public boolean onTlvRecv(boolean isCompressed, boolean isLast, boolean hasTag, int uncompressLen,
                             byte[] data, ISecurityBuilder securityHandler) {
        byte[] uncompressBuf = data;

        Request request = requestMap.get(parser.getSeqNo());

        if (request == null) {
            WnsLogUtils.e(TAG, "onTlvRecv request == null");
            return false;
        }

        if (isLast) {
            requestMap.remove(parser.getSeqNo());
            request.setRecvEndTime(System.currentTimeMillis());
        }

        if (request.isNeedResponse()) {

            int decryptErrCode = 554;

            // A tagged chunk must be longer than the 16-byte tag. For example, a 16-byte chunk
            // fails with 554.
            if (hasTag && data.length <= TLV_HEADER_GCM_TAG_LENGTH) {
                WnsLogUtils.e(TAG, "onTlvRecv data.len <= TLV_HEADER_GCM_TAG_LENGTH");
                requestMap.remove(parser.getSeqNo());
                request.onRequestComplete(554);
                request.notifyError(554, "onTlvRecv decrypt fail!");
                return false;
            }

            // 12 is the AES-GCM encryption type
            if (hasTag && parser.getEncType() != 12) {
                WnsLogUtils.e(TAG, "onTlvRecv parser.getEncType() != ENC.AES_GCM");
                requestMap.remove(parser.getSeqNo());
                request.onRequestComplete(554);
                request.notifyError(554, "onTlvRecv decrypt fail!");
                return false;
            }

            // Counts the chunk length plus the 9-byte TLV header in the request's statistics.
            request.addTlvLengthAndStatistic(data.length + TLV_HEADER_LENGTH);

            /**
             * here must clear the data to null
             *
             * when there are only maybe one tlv just send back
             * if not clear here maybe one tlv receive twice leading uncompressBuf.length == uncompressLen false
             *
             */
            uncompressBuf = null;
            // Only encType 0 passes the data through as is. Any other case, such as hasTag false with
            // a non-zero encType, stays null unless decryption below succeeds, and then fails the
            // request with decryptErrCode.
            if (parser.getEncType() == 0) {
                uncompressBuf = data;
            }

            // The first 16 bytes are the tag and the rest is ciphertext. For example, a 100-byte
            // chunk gives a 16-byte tag and 84 bytes of data, decrypted together with the sequence
            // number.
            if (hasTag && parser.getEncType() == 12) {
                // header 9 + tag 16 + data
                byte[] tag = new byte[TLV_HEADER_GCM_TAG_LENGTH];
                System.arraycopy(data, 0, tag, 0, TLV_HEADER_GCM_TAG_LENGTH);
                byte[] realData = new byte[data.length - TLV_HEADER_GCM_TAG_LENGTH];
                System.arraycopy(data, TLV_HEADER_GCM_TAG_LENGTH, realData, 0,
                        data.length - TLV_HEADER_GCM_TAG_LENGTH);
                SecurityNativeData inData = new SecurityNativeData();
                inData.setData(realData);
                inData.setSeq(parser.getSeqNo());
                inData.setTag(tag);
                SecurityNativeData outData = securityHandler.decryptWithTag(inData);
                if (outData != null && outData.getRetCode() == 0 && outData.getData() != null) {
                    uncompressBuf = outData.getData();
                } else {
                    if (outData != null) {
                        // A returned result supplies its own code. When the result is null, the
                        // default 554 stays.
                        decryptErrCode = outData.getRetCode();
                    }
                    WnsLogUtils.e(TAG, "fail to decrypt server TLV data as :" + (outData == null ? "decryptData == null" : outData.getRetCode()));
                }
            }

            if (uncompressBuf == null) {
                requestMap.remove(parser.getSeqNo());

                request.onRequestComplete(decryptErrCode);
                request.notifyError(decryptErrCode, "onTlvRecv decrypt fail!");
                return false;
            }

            TlvResponse tlvResponse = null;
            // isCompressed marks a ZIP-compressed body. The decompressed length must equal uncompressLen
            // exactly, or the request fails with 556.
            if (uncompressBuf != null && isCompressed) {
                ICompression compressionFactory = CompressionFactory
                        .createCompression(CompressionFactory.METHOD.ZIP);
                if (compressionFactory == null) {
                    WnsLogUtils.e(TAG, "onTlvRecv createCompression fail");
                    return false;
                }

                uncompressBuf = compressionFactory.decompress(uncompressBuf);

                if (uncompressBuf == null) {
                    requestMap.remove(parser.getSeqNo());

                    int errCode = 555;
                    request.onRequestComplete(errCode);
                    request.notifyError(errCode, "onTlvRecv decompress fail uncompressBuf = null!");
                    return false;
                }

                // For example, uncompressLen 2048 with a 2000-byte result fails the request with
                // 556.
                if (uncompressLen != uncompressBuf.length) {
                    requestMap.remove(parser.getSeqNo());

                    int errCode = 556;
                    request.onRequestComplete(errCode);
                    request.notifyError(errCode, "onTlvRecv decompress fail uncompressLen["
                            + uncompressLen + "]  != uncompressBuf.length["
                            + uncompressBuf.length + "]");
                    return false;
                }

                tlvResponse = new TlvResponse(request, isLast, uncompressBuf);
            } else {
                tlvResponse = new TlvResponse(request, isLast, uncompressBuf);
            }

            // Chunk bookkeeping is reset before delivery with kind 1.
            request.resetTlvInfo();
            SessionManager.Instance().onDataResponse(tlvResponse, 1);
        }

        return true;
    }

    /**
     * Fails the requests already sent, caches the unsent ones for resending,
     * and moves all pending requests to the cache.
     */
    public void remainRequest(int errCode) {
        // A sent request, or any request when there is no sink, is failed. 621, 700 and codes from
        // 2801 to 2899 pass through, and any other code becomes 532; for example, 2800 becomes
        // 532. An unsent request is cached in SessionManager instead.
        Set<Integer> idSet = requestMap.keySet();
        for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
            Integer id = i.next();
            Request remainRequest = requestMap.remove(id);
            if (remainRequest != null) {
                if (mSink == null || mSink.isSendDone(id)) {
                    WnsLogUtils.e(TAG, "remainRequest timeout " + " request = "
                            + remainRequest.getCommand() + ",seqNo = " + remainRequest.getSeqNo() +
                            ",mSink=" + mSink + " ,errorCode:" + errCode);

                    if (errCode == 621) {
                        remainRequest.requestFailedWithBizCode(621, 0,
                                "send done but server overload");

                    } else if (errCode == 700) {
                        remainRequest.requestFailedWithBizCode(700, 0, "security has entered a illegal state");
                    } else if (errCode > 2800 && errCode < 2900) {
                        remainRequest.requestFailedWithBizCode(errCode, 0, "security handshake error");
                    } else {
                        remainRequest.requestFailedWithBizCode(532, 0,
                                "send done but network broken");
                    }
                } else {
                    WnsLogUtils.e(TAG, "remainRequest remain " + " request = "
                            + remainRequest.getCommand() + ",seqNo = " + remainRequest.getSeqNo());
                    /**
                     * remain request rather than callback fail
                     */
                    SessionManager.Instance().addCacheRequest(remainRequest);
                }

                // Dropping it from the pending map keeps the second loop from caching it again.
                removePendingRequest(remainRequest);
            }
        }

        // Pending requests are always cached for resending, whatever errCode is.
        for (Map.Entry<Integer, Request> entry : allPendingRequestMap.entrySet()) {
            Request remainRequest = entry.getValue();
            removePendingRequest(remainRequest);
            SessionManager.Instance().addCacheRequest(remainRequest);
        }
    }

    /**
     * Removes only the first handshake entry found, with no callback to it.
     */
    public void removeHandshakeRequest() {
        Set<Integer> idSet = requestMap.keySet();
        for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
            Integer id = i.next();
            Request requestRequest = requestMap.get(id);
            if (requestRequest != null) {
                if (requestRequest.getCommand() == "wns.handshake") {
                    requestMap.remove(id);
                    break;
                }
            }
        }
    }

    /**
     * Returns the removed request, or null when the argument is null or nothing was stored under
     * its number.
     */
    public Request removePendingRequest(Request request) {
        if (request != null) {
            return allPendingRequestMap.remove(request.getSeqNo());
        }
        return null;
    }

    /**
     * Removes only the first session-handshake entry found, with no callback to it.
     */
    public void removeSecurityHandshakeRequest() {
        Set<Integer> idSet = requestMap.keySet();
        for (Iterator<Integer> i = idSet.iterator(); i.hasNext(); ) {
            Integer id = i.next();
            Request requestRequest = requestMap.get(id);
            if (requestRequest != null) {
                if (requestRequest.getCommand() == "wns.consult") {
                    requestMap.remove(id);
                    break;
                }
            }
        }
    }

    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    /**
     * The server's flag is honored only when the EnableSessionId setting (0 or 1, default 1) is 1.
     * Whenever the result is false, the session id resets to zero.
     */
    public void setSessionIdSupported(boolean isSessionIdSupported) {
        final boolean enable_session_id = SettingQuerier.queryInt("EnableSessionId", 0, 1, 1) == 1 ? true : false;
        if (enable_session_id) {
            mIsSessionIdSupported = isSessionIdSupported;
        } else {
            mIsSessionIdSupported = false;
        }

        if (!mIsSessionIdSupported) {
            setSessionId(0);
        }
    }
}
