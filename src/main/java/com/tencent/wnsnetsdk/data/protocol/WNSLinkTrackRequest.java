/*
 * Reports one link-trace record under the command "wns.linktrack". getBusiData encodes the trace
 * id and both costs as a QmfLinkTrackSdk. Both outcome hooks only log and never notify a listener.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfLinkTrackSdk;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.WupTool;

public class WNSLinkTrackRequest extends Request {
    public static final String TAG = "WNSLinkTrackRequest";

    public long traceId;
    public int sdkCost;
    public int accCost;

    public WNSLinkTrackRequest(long uin, long traceId, int sdkCost, int accCost) {
        super(uin);
        setCommand("wns.linktrack");
        this.traceId = traceId;
        this.sdkCost = sdkCost;
        this.accCost = accCost;
    }

    @Override
    public byte[] getBusiData() {
        // The constructor takes sdkCost before accCost, but QmfLinkTrackSdk takes accCost second
        // and sdkCost third. Keep this mapping when editing either side.
        QmfLinkTrackSdk linkTrackSdk = new QmfLinkTrackSdk(traceId, accCost, sdkCost);
        return WupTool.encodeWup(linkTrackSdk);
    }

    @Override
    public void requestSuccess(final QmfDownstream response) {
        WnsLogUtils.d(TAG, "requestSuccess for wnsLinkTrackRequest when traceId:" + traceId + " sdkCost:" + sdkCost + " accCost:" + accCost);
    }

    @Override
    public void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg) {
        WnsLogUtils.w(TAG, "requestFailed when err:" + errCode + " as:" + errorMsg);
    }

}
