package com.tencent.wnsnetsdk.data.protocol;

/**
 * Told when a reply carries the server's body cost, with the request's whole cost in ms; the
 * receiver reports both through WNSLinkTrackRequest.
 */
public interface OnLinkTrackCallback {
    void onLinkTrackCallback(long uin, long traceId, int sdkCost, int accCost);
}
