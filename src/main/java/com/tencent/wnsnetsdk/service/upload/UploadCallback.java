package com.tencent.wnsnetsdk.service.upload;

/**
 * Told once when an upload ends: whether it succeeded, and its code (WnsUploader.HttpRetCode_SUCC,
 * HttpRetCode_NO_FILE when there was nothing to send, else the HTTP code of the failed request).
 */
public interface UploadCallback {

    void onComplete(boolean success, int code);
}
