/*
 * Reports speed-test IP results under the command "wns.speed4test". The constructor copies the
 * entries, and getBusiData wraps them in a WnsCmdSpeed4TestReq and encodes it as WUP. Both outcome
 * hooks release the list before notifying the listener.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdSpeed4TestReq;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.WupTool;

import java.util.ArrayList;

public class SpeedTestReportRequest extends Request {

    public static final String TAG = "SpeedTestReportRequest";

    public ArrayList<WnsReportTestIpInfo> ipList = new ArrayList<>();

    /**
     * Copies only non-null entries into this request's own list, so clearing it later never
     * touches the caller's list; a null list throws here.
     */
    public SpeedTestReportRequest(long uin, ArrayList<WnsReportTestIpInfo> list) {
        super(uin);
        setCommand("wns.speed4test");
        for (WnsReportTestIpInfo info : list) {
            if (info == null) {
                continue;
            }
            ipList.add(info);
        }
    }

    public boolean requestSessionIdSupported() {
        return false;
    }

    @Override
    public byte[] getBusiData() {
        WnsCmdSpeed4TestReq req = new WnsCmdSpeed4TestReq();
        req.test_ip_info = ipList;
        return WupTool.encodeWup(req);
    }

    @Override
    public void requestSuccess(QmfDownstream response) {
        // The list is cleared and dropped once the outcome is known. The listener then gets code 0
        // and a null downstream.
        if (null != ipList) {
            ipList.clear();
            ipList = null;
        }

        if (mCallback != null) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, null, false, null);
        }
    }

    @Override
    public void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg) {
        // Failures are logged with the session and sequence numbers before the same release and
        // the failure callback.
        WnsLogUtils.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
                + "Speed Test Report Failed wnsCode = " + errCode + " ,bizCode = " + bizCode);
        if (null != ipList) {
            ipList.clear();
            ipList = null;
        }

        if (mCallback != null) {
            mCallback.onDataSendFailedWithBizCode(getResponseUin(), errCode, bizCode, errorMsg, null);
        }
    }

}
