/*
 * Sends an acknowledgement for a received push under the command wns.pushrsp, with no response
 * requested. The constructor reads the device id cached for the uin, which PushRegisterRequest
 * stores after a successful registration, and keeps the push time and mark. getBusiData encodes
 * these with a power-saving byte into a PushRsp. Both result handlers only log, and no callback is
 * notified.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.data.CacheDataManager;
import com.tencent.wnsnetsdk.jce.PUSHAPI.PushRsp;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.WupTool;

public class PushResponseAck extends Request {
    public static final String TAG = "PushResponseAck";

    public byte[] UID = null;
    public boolean isInPowerSavingMode = false;
    /**
     * Must be non-null before getBusiData runs, because its push time and mark are read there.
     */
    public PushRspData pushRspData = null;

    public static class PushRspData {
        public long pushTime = 0;
        public String Mark = "";

        public PushRspData(long pushTime, String Mark) {
            setPushTime(pushTime);
            setMark(Mark);
        }

        public String getMark() {
            return Mark;
        }

        public long getPushTime() {
            return pushTime;
        }

        public void setMark(String mark) {
            Mark = mark;
        }

        public void setPushTime(long pushTime) {
            this.pushTime = pushTime;
        }
    }

    public PushResponseAck(long uin, PushRspData pushRspData, byte[] transferData, boolean inSavingMode) {
        super(uin);
        setNeedResponse(false);
        setCommand("wns.pushrsp");
        // The cached device id is used as is; this request has no caller-supplied fallback.
        UID = CacheDataManager.getCacheData(uin, CacheDataManager.DEVICE_ID).getBytes();

        this.pushRspData = pushRspData;
        this.isInPowerSavingMode = inSavingMode;
    }

    @Override
    public byte[] getBusiData() {
        // The power-saving flag is sent as byte 1 when true and 0 when false; the UID goes out
        // both as raw bytes and as its ASCII string.
        return WupTool.encodeWup(new PushRsp(UID, pushRspData.getPushTime(),
                    pushRspData.getMark(), (isInPowerSavingMode ? (byte) 1 : (byte) 0), Convert.bytesToASCIIString(UID)));
    }

    @Override
    public void requestFailedWithBizCode(int wnsCode, int bizCode, String errorMsg) {
        WnsLogUtils.e(TAG, String.format("[Session No:%d] ", Integer.valueOf(mSessionNO))
                + String.format("[S:%d] ", Integer.valueOf(getSeqNo()))
                + "requestFailed wnsCode = " + wnsCode + " ,bizCode = " + bizCode);
    }

    @Override
    public void requestSuccess(QmfDownstream result) {
        WnsLogUtils.i(TAG, String.format("[Session No:%d] ", Integer.valueOf(mSessionNO))
                + String.format("[S:%d] ", Integer.valueOf(getSeqNo())) + "requestSuccess");
    }
}
