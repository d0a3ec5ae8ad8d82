/*
 * Carries an arbitrary caller payload under the caller's command, crypt type, timeout and retry
 * info, optionally flagged as TLV. Both outcome hooks give the listener a Bundle with the server
 * IP, the access cost and the run mode, and record the callback time. Failures also remap one
 * error code and feed statistics.
 */
package com.tencent.wnsnetsdk.data.protocol;

import android.os.Bundle;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.data.WnsCmdMap;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

public class TransferRequest extends Request {
    public static final String TAG = "TransferRequest";

    /**
     * Returned unchanged by getBusiData. When it is null, UpStream.createUpStream logs and returns
     * null.
     */
    public byte[] transferData = null;
    public int transferEncType = 0;
    public static final int TLV_MASK = 0x0010;
    public static final int TLV_NEW_MASK = 512 * 1024;/*0x80000*/


    public TransferRequest(long uin, byte[] data, String command, boolean hasTlv, boolean needCompress, int enctype,
                           int timeout, RetryInfo retryInfo, OnDataSendListener listener) {
        super(uin);
        setNeedCompress(needCompress);
        setCommand(command);
        setCallback(listener);

        timeOut = timeout;
        transferEncType = enctype;
        transferData = data;
        this.retryinfo = retryInfo;
        // Both TLV bits are set together. Without hasTlv, the flag keeps whatever value it already
        // had.
        if (hasTlv) {
            // 标记为TLV包
            flag = flag | TLV_MASK | TLV_NEW_MASK;
        }
    }

    @Override
    public byte getCryptType() {
        // Narrowed to one byte, so values above 127 wrap; for example, 200 becomes -56.
        return (byte) transferEncType;
    }

    @Override
    public byte[] getBusiData() {
        return transferData;
    }

    @Override
    public void requestSuccess(final QmfDownstream response) {
        // Exceptions thrown by the listener are logged here rather than reaching ResponseManager.
        try {
            if (mCallback != null) {
                Bundle extra = new Bundle();
                String svrIp = getServerIP();
                // A null server IP is sent as an empty string, so the key is always present.
                extra.putString("svrIp", null == svrIp ? "" : svrIp);
                extra.putInt("accCost", (int) accTime);
                int runMode = AccessCollector.getInstance().getRunMode();
                // A background hit is marked by adding 10, e.g. run mode 2 becomes 12.
                extra.putInt("runMode", hitBackground ? runMode + 10 : runMode);
                mCallbackTime = System.currentTimeMillis();

                mCallback.onDataSendSuccess(getResponseUin(), 0, response, mHasTlv, extra);
            }

        } catch (Exception e) {
            WnsLogUtils.e(TAG, "Transfer request exception", e);
        }

    }

    @Override
    public void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg) {
        WnsLogUtils.e(TAG, String.format("[S:%d] ", getSeqNo()) +
                String.format("[C:%s] ", getCommand()) +
                "requestFailed errCode = " + errCode + com.tencent.wnsnetsdk.data.Error.getErrorMessage(errCode));

        if (mCallback != null) {

            // Error 2103 on a command starting with "$" while short commands are disabled is
            // passed on as 563. The log line above still shows the original code. The remap only
            // happens when a listener is set, and the statistic below then also sees 563.
            if (errCode == 2103 && getCommand().startsWith("$") && !WnsCmdMap
                    .instance().enableShortCommand()) {
                errCode = 563;
                WnsLogUtils.e(TAG, "The server not support short command, pls uses long command!");
            }

            Bundle extraData = new Bundle();//额外数据
            String svrIp = getServerIP();
            extraData.putString("svrIp", null == svrIp ? "" : svrIp);
            extraData.putInt("accCost", (int) accTime);
            int runMode = AccessCollector.getInstance().getRunMode();
            extraData.putInt("runMode", hitBackground ? runMode + 10 : runMode);
            mCallbackTime = System.currentTimeMillis();

            mCallback.onDataSendFailedWithBizCode(getResponseUin(), errCode, bizCode, errorMsg, extraData);
        }
        // Statistics are skipped once mHasReport is set.
        if (!mHasReport) {
            statistic(getCommand(), errCode, "protocol = " + getProtocol());
        }
    }

}
