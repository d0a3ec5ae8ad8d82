package com.tencent.wnsnetsdk.base.os.info;

/**
 * Told when the connection changes.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkState oldState, NetworkState newState);
}
