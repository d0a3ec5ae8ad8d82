/*
 * Builds the "wns.consult" handshake request with an empty body and crypt type 12, and forwards
 * both outcomes to the listener along with a statistics record.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;

public class SecurityHandshakeRequest extends Request {

    public SecurityHandshakeRequest(long uin, OnDataSendListener listener) {
        super(uin);
        setCommand("wns.consult");
        setCallback(listener);
    }

    @Override
    public byte getCryptType() {
        return 12;
    }

    @Override
    public byte[] getBusiData() {
        return new byte[0];
    }

    /**
     * A null downstream is ignored entirely, with no callback and no statistic. Otherwise the
     * listener gets the downstream with code 0 and no TLV flag.
     */
    @Override
    public void requestSuccess(final QmfDownstream downstream) {

        if (downstream == null) {
            return;
        }

        if (mCallback != null) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, downstream, false, null);
        }
        statistic("wns.consult", downstream, "");

    }

    @Override
    public void requestFailedWithBizCode(final int errCode, final int bizCode, final String errorMsg) {

        if (mCallback != null) {
            mCallback.onDataSendFailedWithBizCode(getResponseUin(), errCode, bizCode, errorMsg, null);
        }
        statistic("wns.consult", errCode, errorMsg);

    }

}
