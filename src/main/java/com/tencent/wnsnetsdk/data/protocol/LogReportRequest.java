/*
 * Sends a prepared log piece as the request's business bytes, with compression and the need for a
 * reply chosen by the caller. Neither outcome handler here records an access statistic; both log
 * the seq and forward to the listener if one is set.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * "wns.reportlog": a WnsCmdReportLog piece, framed for the log upload server (posted over HTTP,
 * so it goes unencrypted).
 */
public class LogReportRequest extends Request {
    public static final String TAG = "LogReportRequest";

    public byte[] logData;

    public LogReportRequest(long uin, byte[] logData, boolean needCompress, boolean needResponse) {
        super(uin);
        setCommand("wns.reportlog");
        setNeedCompress(needCompress);
        setNeedResponse(needResponse);
        this.logData = logData;
    }

    @Override
    public byte[] getBusiData() {
        // Returned as given, so a null piece builds a frame without the BusiBuff control entry.
        return logData;
    }

    @Override
    public void requestSuccess(QmfDownstream response) {
        WnsLogUtils.i(TAG, String.format("[S:%d] ", getSeqNo()) + "log report succeeded");
        if (mCallback != null) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, response, false, null);
        }
    }

    @Override
    public void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg) {
        WnsLogUtils.e(TAG, String.format("[S:%d] ", getSeqNo()) + "log report failed errCode = " + errCode);
        if (mCallback != null) {
            mCallback.onDataSendFailedWithBizCode(getResponseUin(), errCode, bizCode, errorMsg, null);
        }
    }
}
