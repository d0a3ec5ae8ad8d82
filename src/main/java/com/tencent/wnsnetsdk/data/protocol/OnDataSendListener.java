package com.tencent.wnsnetsdk.data.protocol;

import android.os.Bundle;

/**
 * Result of one request: success with the reply (a QmfDownstream, or what the request makes of
 * it), failure with the WNS and business codes, or a TLV chunk of a longer reply.
 */
public interface OnDataSendListener {
    void onDataSendSuccess(long uin, int code, Object downstream, boolean hasTlv, Bundle extra);

    void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String errMsg, Bundle extra);

    void onDataSendProgress(long uin, boolean hasMore, byte[] partBuffer);
}
