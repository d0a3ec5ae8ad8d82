/*
 * Routes a decoded server reply to its Request. handleResponse reads link-trace timing from the
 * reply's extension packet and reports it through the OnLinkTrackCallback. It then decompresses
 * the business payload and calls the request's success or failure hook. handleTlvResponse is the
 * path for TLV transfers, and handleResponse leaves onRequestComplete to it when the request
 * reports getHasTlv as true. Both methods are synchronized on the manager, so replies handled by
 * one instance are processed one at a time.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfBusiControl;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfLinkTrackCost;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;
import com.tencent.wnsnetsdk.util.compress.ICompression;

import codec.wup.packet.attribute.DataPacket;

public class ResponseManager {
    public static final String TAG = "ResponseManager";

    /**
     * May be null; the timing is then still stored on the request but not reported.
     */
    public OnLinkTrackCallback mCallback;

    public ResponseManager(OnLinkTrackCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns silently when the request or its downstream is null. Exceptions raised while
     * decoding or inside the request hooks are logged with the sequence number and not rethrown.
     */
    public synchronized void handleResponse(Request response) {
        if (null == response) {
            return;
        }
        QmfDownstream downstream = response.getStream();
        if (downstream == null) {
            return;
        }
        try {
            // 解析扩展字段中的链路耗时信息
            DataPacket packet = null;
            if (downstream.Extra != null) {
                packet = new DataPacket();
                packet.decode(downstream.Extra);
                if (packet.containsKey("linktrack_accCost")) {
                    QmfLinkTrackCost wnsLinkTrackCost = (QmfLinkTrackCost) packet.getValue("linktrack_accCost");
                    // A zero bodyCostTime means no timing was recorded, so nothing is stored or
                    // reported. The cost is wall-clock time since the request's init time, e.g.
                    // init 1000 and now 1250 give 250 ms, narrowed to int.
                    if (wnsLinkTrackCost != null && 0L != wnsLinkTrackCost.bodyCostTime) {
                        long cost = System.currentTimeMillis() - response.getInitTime();
                        response.setAccTime(wnsLinkTrackCost.bodyCostTime);
                        // linkTrack回调
                        if (null != mCallback) {
                            mCallback.onLinkTrackCallback(response.getUIN(), response.getLinkTraceId(), (int) cost,
                                    wnsLinkTrackCost.bodyCostTime);
                        }
                    }
                }
            }
            if (!response.getHasTlv()) {
                response.onRequestComplete(downstream);
            }
            // A zero WnsCode is the only success path; any other code goes to
            // requestFailedWithBizCode with the server's business code and message.
            if (downstream.WnsCode == 0) {
                byte[] busiBuff = downstream.BusiBuff;
                // Reuses the packet decoded above, so Extra is decoded here only when it was null
                // earlier.
                if (packet ==null) {
                    packet = new DataPacket();
                    packet.decode(downstream.Extra);
                }
                QmfBusiControl busiCtrl = (QmfBusiControl)packet.getValue("busiCompCtl");
                ICompression compression = null;
                // compFlag 1 selects ZIP and 2 selects GZIP, the same values UpStream writes when
                // it compresses. A 0 flag or a missing control entry leaves the buffer as
                // received.
                if (null != busiCtrl && 0 != busiCtrl.compFlag) {
                    if (1 == busiCtrl.compFlag) {
                        compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
                    } else if (2 == busiCtrl.compFlag) {
                        compression = CompressionFactory.createCompression(CompressionFactory.METHOD.GZIP);
                    }

                    if (null != compression) {
                        busiBuff = compression.decompress(downstream.BusiBuff);
                    } else {
                        WnsLogUtils.e(TAG, "decompress fail , busiCtrl.compFlag = " + busiCtrl.compFlag);
                        return;
                    }
                }
                // The decompressed bytes replace BusiBuff in place, so the success hook sees the
                // plain payload.
                downstream.BusiBuff = busiBuff;
                response.requestSuccess(downstream);
            } else {
                response.requestFailedWithBizCode(downstream.WnsCode, downstream.BizCode, downstream.WnsErrorMsg);
            }
        } catch (Exception e) {
            WnsLogUtils.e(TAG, String.format("[S:%d] ", response.getSeqNo()) + "requestComplete fail", e);
        }
    }

    /**
     * A null request does nothing. On success the request's own stored stream is passed to
     * onRequestComplete before requestTlvSuccess; on failure only requestTlvSuccess runs, with
     * isSuccess false.
     */
    public synchronized void handleTlvResponse(Request requst, boolean isSuccess, byte[] ret) {
        if (true == isSuccess && null != requst) {
            requst.onRequestComplete(requst.getStream());
        }
        if (null != requst) {
            requst.requestTlvSuccess(isSuccess, ret);
        }
    }


}
