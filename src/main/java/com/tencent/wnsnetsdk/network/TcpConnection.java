package com.tencent.wnsnetsdk.network;

/**
 * The TCP connection of a session.
 */
public class TcpConnection extends ConnectionImpl {
    public TcpConnection(IConnectionCallback callback) {
        super(1);
        setCallback(callback);
    }
}
