package com.tencent.wnsnetsdk.data.push;

import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdLogUploadReq;

/**
 * Receives the server's request to upload logs.
 */
public interface LogUploadPushListener {
    void notifyListener(long uin, WnsCmdLogUploadReq req);
}
