package com.tencent.wnsnetsdk.security;

/**
 * Told by SecurityBuilder when its state changes and when the verify certificate must be updated.
 */
public interface ISecurityStateListener {
    void onChangeSecurityState(SecurityBuilder.SecurityState oldState, SecurityBuilder.SecurityState newState);

    void onCertNeedUpdate(int updateFlag, int certType);
}
