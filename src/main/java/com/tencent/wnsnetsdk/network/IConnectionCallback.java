package com.tencent.wnsnetsdk.network;

/**
 * What a connection tells its session, on the connection's thread. Timeout codes: 514 connect
 * (link), 515/527 read, 530 extend the read timeout.
 */
public interface IConnectionCallback {
    boolean OnConnect(boolean success, int reason);

    boolean OnRecv(byte[] data);

    boolean onSendBegin(int seq);

    boolean onSendEnd(int seq);

    boolean OnTimeOut(int seq, int errCode);

    boolean onError(int status);

    boolean OnDisconnect();
}
