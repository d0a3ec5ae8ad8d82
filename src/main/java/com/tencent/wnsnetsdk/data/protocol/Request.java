/*
 * Keeps the state a WNS call carries from creation to its reply: a process-wide positive seq, the
 * timeout clock, send and receive times, the server address and TLV counters. Subclasses supply
 * the business bytes and the success and failure handlers; executeRequest turns those into a frame
 * through the inherited UpStream fields and the given ISecurityBuilder. The reply or error goes to
 * requestSuccess, requestFailedWithBizCode or requestTlvSuccess, and the statistic methods add an
 * access record through AccessCollector. The command must be set before any TLV method, since the
 * TLV counters take it on first use.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfBusiControl;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.util.DeviceInfos;
import com.tencent.wnsnetsdk.util.crypt.EmptyCryptor;

import codec.wup.packet.attribute.DataPacket;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every request: builds its frame (executeRequest), keeps its timing and state while it
 * waits for the reply, and hands the result to the subclass and its listener.
 */
public abstract class Request extends UpStream {
    public static final String TAG = "Request";

    /**
     * Frame version: v5 carries the seq and the full command in the head.
     */
    public static final char FRAME_VERSION = 5;

    /**
     * Shared by every request in the process.
     */
    private static final AtomicInteger sSeq = new AtomicInteger(0);

    public OnDataSendListener mCallback = null;
    public int mSessionNO = 0;
    /**
     * Wait for the reply in ms (the RequestTimeout setting's default).
     */
    public int timeOut = 60000;
    public RetryInfo retryinfo = null;
    public long accTime = 0;
    public boolean hitBackground = false;
    public boolean mHasTlv = false;
    public boolean mHasReport = false;
    public long mCallbackTime = 0;

    private boolean mNeedCompress = false;
    private boolean mNeedResponse = true;
    /**
     * The uin handed to listeners; it starts as the request's uin and can be changed on its own by
     * setResponseUin.
     */
    private long mResponseUin;
    private QmfDownstream mDownStream = null;
    /**
     * Set at construction, so time spent queued counts toward both the timeout and the reported
     * TimeCost.
     */
    private final long mInitTime = System.currentTimeMillis();
    private boolean mHasAddTimeOut = false;
    private long mSendBeginTime, mSendEndTime, mRecvBeginTime, mRecvTime, mRecvEndTime, mPushQueueTime;
    /**
     * Volatile, so a value set on one thread is seen by others.
     */
    private volatile boolean mSent = false;
    private String mServerIP = null;
    private int mServerPort = 0;
    private int mServerType = 0;
    private int mProtocol = 0;
    private byte mPriority = 0;
    private int mEncodeErrorCode = 0;
    private TLV_INFO mTlvInfo = null;
    private long mLinkTraceId = 0;
    private String mAnonymousId = null;
    private final QmfTokenInfo mTokenInfo = new QmfTokenInfo();

    public Request(long uin) {
        setUin(uin);
        mResponseUin = uin;
        int seq;
        // The mask keeps seqs positive after overflow and 0 is skipped: past Integer.MAX_VALUE
        // incrementAndGet gives Integer.MIN_VALUE, which masks to 0 and is skipped, and the next
        // value masks to 1.
        do {
            seq = sSeq.incrementAndGet() & Integer.MAX_VALUE;
        } while (seq == 0);
        setSeqNo(seq);
        setVersion(FRAME_VERSION);
    }

    public byte getCryptType() {
        return cryptor;
    }

    public abstract byte[] getBusiData();

    public abstract void requestSuccess(QmfDownstream response);

    public abstract void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg);

    /**
     * A TLV chunk of the reply; the last one ends the request.
     */
    public void requestTlvSuccess(boolean isLast, byte[] buffer) {
        if (mCallback != null) {
            // hasMore is the inverse of isLast.
            mCallback.onDataSendProgress(getResponseUin(), !isLast, buffer);
        }
    }

    /**
     * When a subclass returns false, executeRequest sends session id 0 and marks it as changed.
     */
    public boolean requestSessionIdSupported() {
        return true;
    }

    /**
     * Builds the frame: the QmfUpstream body (compressed inside when asked), encrypted as
     * getCryptType says (12 through the session's security, 2 as it is), the security slot as
     * ticket. "wns.handshake" goes right behind "wns.consult", so it is encrypted only once the
     * PSK can be used and goes with crypt type 2 before. Returns null, with getEncodeErrorCode
     * set when the security refused, when nothing can be built.
     */
    public byte[] executeRequest(long sessionId, boolean sessionIdChanged, ISecurityBuilder securityBuilder) {
        // Cleared on every build, so a retry does not report an earlier attempt's refusal.
        mEncodeErrorCode = 0;
        // Without session-id support the frame is built as for a new session, which also brings in
        // the device info.
        if (!requestSessionIdSupported()) {
            sessionId = 0;
            sessionIdChanged = true;
        }
        // Device info is sent only when the session id changed and is empty otherwise.
        String deviceInfo = sessionIdChanged ? DeviceInfos.getInstance().getSimpleDeviceInfos(false) : "";
        byte[] busiData = getBusiData();
        DataPacket packet = new DataPacket();
        // Without business bytes no control entry is added.
        if (busiData != null) {
            // The Extra tells how BusiBuff is packed; a reply says the same of its own.
            packet.put(BUSI_COMP_CONTROL, new QmfBusiControl(mNeedCompress ? 1 : 0, busiData.length, SUPPORT_COMPRESS, false));
        }
        byte[] body = createUpStream(busiData, mNeedCompress, packet, retryinfo, deviceInfo, sessionId,
                sessionIdChanged, getTokenInfo(), null, null);
        // A body that cannot be built returns null with encode error 0.
        if (body == null) {
            return null;
        }
        byte cryptType = getCryptType();
        if (cryptType == 12 && "wns.handshake".equals(getCommand())
                && (securityBuilder == null || !securityBuilder.canUsePSK())) {
            cryptType = 2;
        }
        setCryptor(cryptType);
        // Cleared first, so a ticket from an earlier build is not reused when this frame is not
        // type 12.
        setTicket(null);
        if (cryptType == 12) {
            // Type 12 without a builder fails with encode error 0.
            if (securityBuilder == null) {
                WnsLogUtils.e(TAG, "[S:" + getSeqNo() + "] no security for " + getCommand());
                return null;
            }
            SecurityNativeData in = new SecurityNativeData();
            in.setData(body);
            in.setSeq(getSeqNo());
            in.setConsultCmd("wns.consult".equals(getCommand()));
            SecurityNativeData out = securityBuilder.encrypt(in);
            if (out == null || out.getRetCode() != 0 || out.getData() == null) {
                // A null result counts as code 0, so a null frame with code 0 does not by itself
                // mean the security refused.
                mEncodeErrorCode = out == null ? 0 : out.getRetCode();
                WnsLogUtils.e(TAG, "[S:" + getSeqNo() + "] encrypt " + getCommand() + " failed: " + mEncodeErrorCode);
                return null;
            }
            // The security slot gets the builder's JCE data and the stream its output, through the
            // inherited byte[] setStream, not the QmfDownstream one below.
            setTicket(out.getJceData());
            setStream(out.getData());
        } else if (cryptType == 2) {
            setStream(new EmptyCryptor().encrypt(body));
        } else {
            // Any other crypt type sends the body as it is.
            setStream(body);
        }
        // Serializes the frame from the fields set above.
        return toByteArray();
    }

    public void setCallback(OnDataSendListener callback) {
        mCallback = callback;
    }

    public void setNeedCompress(boolean needCompress) {
        mNeedCompress = needCompress;
    }

    public boolean isNeedResponse() {
        return mNeedResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        mNeedResponse = needResponse;
    }

    public long getResponseUin() {
        return mResponseUin;
    }

    public void setResponseUin(long uin) {
        mResponseUin = uin;
    }

    public long getUIN() {
        return uin;
    }

    public QmfTokenInfo getTokenInfo() {
        return mTokenInfo;
    }

    public String getAnonymousId() {
        return mAnonymousId;
    }

    public void setAnonymousId(String anonymousId) {
        mAnonymousId = anonymousId;
    }

    public long getLinkTraceId() {
        return mLinkTraceId;
    }

    /**
     * The reply, kept apart from the outgoing stream.
     */
    public QmfDownstream getStream() {
        return mDownStream;
    }

    public void setStream(QmfDownstream downstream) {
        mDownStream = downstream;
    }

    public void setSessionNo(int sessionNo) {
        mSessionNO = sessionNo;
    }

    public void setPriority(byte priority) {
        mPriority = priority;
    }

    public byte getPriority() {
        return mPriority;
    }

    public int getEncodeErrorCode() {
        return mEncodeErrorCode;
    }

    public void setAccTime(long accTime) {
        this.accTime = accTime;
    }

    public void setHitBackground(boolean hit) {
        hitBackground = hit;
    }

    // ---- timeouts

    public long getInitTime() {
        return mInitTime;
    }

    public int getReqeustTimeOut() {
        return timeOut;
    }

    public void setReqeustTimeOut(int timeout) {
        timeOut = timeout;
    }

    /**
     * Extends the total wait; for example 60000 plus addTimeOut(10000) makes isRequestTimeout true
     * once more than 70000 ms have passed since construction.
     */
    public void addTimeOut(int extra) {
        timeOut += extra;
    }

    public boolean hasAddTimeOut() {
        // A flag the caller sets through setHasAddTimeout; addTimeOut itself leaves it alone.
        return mHasAddTimeOut;
    }

    public void setHasAddTimeout(boolean added) {
        mHasAddTimeOut = added;
    }

    public boolean isRequestTimeout() {
        // Strictly greater, so exactly timeOut ms elapsed is not yet a timeout.
        return System.currentTimeMillis() - mInitTime > timeOut;
    }

    /**
     * Send and receive each get the whole timeOut, not a share of it.
     */
    public int getSendTimeout() {
        return timeOut;
    }

    public int getRecvTimeout() {
        return timeOut;
    }

    // ---- sending and receiving

    public void sent(boolean sent) {
        mSent = sent;
    }

    public boolean isSent() {
        return mSent;
    }

    public void setSendBeginTime(long t) {
        mSendBeginTime = t;
    }

    public void setSendEndTime(long t) {
        mSendEndTime = t;
    }

    public void setRecvBeginTime(long t) {
        mRecvBeginTime = t;
    }

    public void setRecvTime(long t) {
        mRecvTime = t;
    }

    public void setRecvEndTime(long t) {
        mRecvEndTime = t;
    }

    public void setPushQueueTime(long t) {
        mPushQueueTime = t;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public void setServerIP(String ip) {
        mServerIP = ip;
    }

    public void setServerPort(int port) {
        mServerPort = port;
    }

    public void setServerType(int type) {
        mServerType = type;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    // ---- TLV replies

    public boolean getHasTlv() {
        return mHasTlv;
    }

    public void setHasTlv(boolean hasTlv) {
        mHasTlv = hasTlv;
    }

    private TLV_INFO tlvInfo() {
        // Made on first use with the command set at that moment, so the command must be set before
        // any TLV call.
        if (mTlvInfo == null) {
            mTlvInfo = new TLV_INFO(getCommand());
        }
        return mTlvInfo;
    }

    /**
     * Counts one TLV chunk and reports it under "command_tlvIndexN".
     */
    public void addTlvLengthAndStatistic(int length) {
        // Length and per-chunk length are recorded before the record is made, and the index
        // advances only after it, so the next chunk reports under the next index.
        TLV_INFO info = tlvInfo();
        info.addTlvLength(length);
        info.setTlvPerLength(length);
        statistic(info.getCommandName(), 0, "tlv length = " + length + ", delay = " + info.getTlvDelay());
        info.addTlvIndex();
    }

    public void resetTlvInfo() {
        tlvInfo().reset();
    }

    // ---- completion

    public void onRequestComplete(int errCode) {
        // The end time is stamped before the record is made.
        mRecvEndTime = System.currentTimeMillis();
        statistic(getCommand(), errCode, "protocol = " + mProtocol);
    }

    public void onRequestComplete(QmfDownstream downstream) {
        mRecvEndTime = System.currentTimeMillis();
        statistic(getCommand(), downstream, "protocol = " + mProtocol);
    }

    public void notifyError(int errCode, String errMsg) {
        requestFailedWithBizCode(errCode, 0, errMsg);
    }

    public void statistic(String command, QmfDownstream downstream, String detail) {
        // A null reply is recorded with code 0.
        statistic(command, downstream == null ? 0 : downstream.WnsCode, detail);
    }

    /**
     * Collects one access record of this request; the request then counts as reported.
     */
    public void statistic(String command, int resultCode, String detail) {
        // Set first, so the request counts as reported even when collecting then fails.
        mHasReport = true;
        Statistic stat = AccessCollector.getInstance().create();
        stat.setValue(Statistic.ToUIN, uin);
        stat.setValue(Statistic.CommandId, command);
        stat.setValue(Statistic.ResultCode_i, resultCode);
        // Measured from construction, not from the send.
        stat.setValue(Statistic.TimeCost, System.currentTimeMillis() - mInitTime);
        // 0 while no outgoing stream has been set.
        stat.setValue(Statistic.RequestSize, stream == null ? 0 : stream.length);
        stat.setValue(Statistic.ServerIP, mServerIP);
        stat.setValue(Statistic.Port, mServerPort);
        stat.setValue(Statistic.Sequence, getSeqNo());
        stat.setValue(Statistic.Detail, detail);
        AccessCollector.getInstance().collect(stat);
    }
}
