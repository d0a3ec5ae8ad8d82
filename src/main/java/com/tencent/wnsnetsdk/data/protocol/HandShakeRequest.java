/*
 * Builds the handshake's business bytes from four settings and reports its outcome both to the
 * listener and as an access record.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdHandShakeReq;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.WupTool;

/**
 * "wns.handshake", queued right behind "wns.consult": tells the server the server type, whether
 * a redirect is allowed, the operator and the scene. The listener gets the QmfDownstream, whose
 * BusiBuff is empty or a WnsCmdHandShakeRsp.
 */
public class HandShakeRequest extends Request {
    public static final String TAG = "HandShakeRequest";

    public boolean isAllowRedirect;
    public byte serverType;
    public byte operator;
    public byte scene;

    public HandShakeRequest(long uin, boolean isAllowRedirect, OnDataSendListener listener, byte serverType,
                            byte operator, byte scene) {
        super(uin);
        setCommand("wns.handshake");
        setCallback(listener);
        this.isAllowRedirect = isAllowRedirect;
        this.serverType = serverType;
        this.operator = operator;
        this.scene = scene;
    }

    @Override
    public byte getCryptType() {
        // Asks for session security; executeRequest may still send it as type 2 when no PSK is
        // ready.
        return 12;
    }

    @Override
    public byte[] getBusiData() {
        // The redirect flag goes as byte 1 or 0, placed between the server type and the operator
        // as the WnsCmdHandShakeReq constructor takes them.
        return WupTool.encodeWup(new WnsCmdHandShakeReq(serverType, (byte) (isAllowRedirect ? 1 : 0), operator, scene));
    }

    @Override
    public void requestSuccess(QmfDownstream response) {
        if (mCallback != null) {
            // Success is passed on with code 0 and no TLV; the access record follows, with the
            // reply's WnsCode.
            mCallback.onDataSendSuccess(getResponseUin(), 0, response, false, null);
        }
        statistic("wns.handshake", response, "");
    }

    @Override
    public void requestFailedWithBizCode(int errCode, int bizCode, String errorMsg) {
        WnsLogUtils.e(TAG, String.format("[S:%d] ", getSeqNo()) + "handshake failed errCode = " + errCode);
        if (mCallback != null) {
            // The listener gets both codes, while the access record gets only errCode and the
            // message.
            mCallback.onDataSendFailedWithBizCode(getResponseUin(), errCode, bizCode, errorMsg, null);
        }
        statistic("wns.handshake", errCode, errorMsg);
    }
}
