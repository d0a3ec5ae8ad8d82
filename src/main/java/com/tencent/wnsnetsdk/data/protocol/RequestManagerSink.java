package com.tencent.wnsnetsdk.data.protocol;

/**
 * The session behind a RequestManager: resends a request, tells whether a seq has left the
 * connection, takes session errors (621 overload reset, 1062 reconnect) and names its number.
 */
public interface RequestManagerSink {
    boolean reSend(Request request);

    boolean isSendDone(int seq);

    void onSessionError(int errCode);

    int getSessionNo();
}
