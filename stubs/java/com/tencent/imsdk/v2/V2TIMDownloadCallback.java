// Stand-in for the IM SDK's V2TIMDownloadCallback (maker's SDK, not served): a download result with progress.
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback extends V2TIMCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);
}
