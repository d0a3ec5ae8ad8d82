package com.tencent.wnsnetsdk.security;

import com.tencent.wnsnetsdk.security.data.SecurityNativeData;

/**
 * Encrypts request bodies and decrypts replies of one session. Each result carries retCode 0 on
 * success, else an error code and no data.
 */
public interface ISecurityBuilder {
    SecurityNativeData encrypt(SecurityNativeData data);

    SecurityNativeData decrypt(SecurityNativeData data);

    SecurityNativeData decryptWithTag(SecurityNativeData data);

    boolean canUsePSK();
}
