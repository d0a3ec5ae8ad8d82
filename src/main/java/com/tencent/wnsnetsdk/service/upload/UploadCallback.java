package com.tencent.wnsnetsdk.service.upload;

/**
 * Told once when an upload ends.
 */
public interface UploadCallback {

    void onComplete(boolean success);
}
