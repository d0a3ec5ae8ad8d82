package com.tencent.wnsnetsdk.network;

import com.tencent.wnsnetsdk.session.MsgProc;

/**
 * A long connection run by its own thread: messages posted to it run on that thread in order.
 */
public interface IConnection {
    boolean start();

    boolean stop();

    boolean isRunning();

    boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeout, int mss);

    boolean disconnect();

    boolean SendData(byte[] data, int seqNo, int sendTimeout, int recvTimeout);

    boolean isSendDone(int seqNo);

    void removeSendData(int seqNo);

    void removeAllSendData();

    void wakeUp();

    /**
     * False when the queue is full or the thread is not running.
     */
    boolean PostMessage(int msgId, Object msgObj, int param, MsgProc proc);

    String getServerIP();

    int getServerPort();

    void setSessionType(int type);

    int getSessionType();

    int getConnectionType();
}
