// Stand-in for the IM SDK's V2TIMSendCallback (maker's SDK, not served): a send result with upload progress.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
