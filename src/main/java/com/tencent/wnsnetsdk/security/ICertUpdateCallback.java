package com.tencent.wnsnetsdk.security;

/**
 * Told the result code of a verify-certificate update (0 success).
 */
public interface ICertUpdateCallback {
    void onCertUpdateFinished(int retCode);
}
