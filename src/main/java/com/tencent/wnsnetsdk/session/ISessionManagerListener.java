package com.tencent.wnsnetsdk.session;

/**
 * Told the state of the session manager (its state before and after a change).
 */
public interface ISessionManagerListener {
    void onSessionStateChanged(int oldState, int newState);
}
