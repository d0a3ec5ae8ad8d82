package com.tencent.wnsnetsdk.session;

/**
 * Handles the messages posted to a connection's thread (IConnection.PostMessage) on that thread;
 * onStart runs first on that thread.
 */
public interface MsgProc {
    boolean onStart();

    void OnMsgProc(int msgId, Object msgObj, int param);
}
