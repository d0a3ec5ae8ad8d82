/*
 * Runs one socket connection on a worker thread. That thread polls a bounded message queue every
 * 50 ms, runs each posted message and then writes queued frames in order. connect starts a reader
 * thread that posts each received chunk back to the worker. So OnRecv and remote-close reports run
 * on the worker, like other posted messages. The send queue is shared with callers on other
 * threads and is guarded by locking on itself.
 */
package com.tencent.wnsnetsdk.network;

import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.MsgProc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A connection in plain Java: one thread takes posted messages and queued sends in order, a socket
 * carries the frames, and a reader thread hands what arrives back to that thread. Each queued send
 * has its own send timeout. Type 1 is TCP, 2 HTTP (each frame goes out as a POST).
 */
public class ConnectionImpl implements IConnection {
    public static final String TAG = "ConnectionImpl";
    /**
     * This is the message queue's capacity. When the queue is full, PostMessage and wakeUp fail
     * quietly, while the reader thread's post blocks until space frees up.
     */
    public static final int MAX_MESSAGES = 1000;

    public final int mType;
    public IConnectionCallback mCallback;
    public int mSessionType;
    /**
     * This field doubles as the run flag. The loop continues only while it still names the loop's
     * own thread, so stop, or a later start, ends an older loop.
     */
    public volatile Thread mThread;
    public final LinkedBlockingQueue<Runnable> mMessages = new LinkedBlockingQueue<>(MAX_MESSAGES);
    public final LinkedList<SendItem> mSendQueue = new LinkedList<>();
    public volatile Socket mSocket;
    public String mIP;
    public int mPort;
    public String mHost;

    public static class SendItem {
        byte[] data;
        int seq;
        long deadline;
    }

    public ConnectionImpl(int type) {
        mType = type;
    }

    public boolean isLibLoaded() {
        return true;
    }

    /**
     * 0 both stacks (or none seen), 1 IPv4 only, 2 IPv6 only, from the non-loopback interfaces.
     */
    public static int getIpStack() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isLinkLocalAddress()) {
                        continue;
                    }
                    v4 |= a instanceof Inet4Address;
                    v6 |= a instanceof Inet6Address;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        // Example: an interface with an IPv4 address and only a link-local IPv6 address skips the
        // latter, leaving v4 true and v6 false, which gives 1. Any failure while listing
        // interfaces gives 0.
        return v4 && !v6 ? 1 : (v6 && !v4 ? 2 : 0);
    }

    public void setCallback(IConnectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public synchronized boolean start() {
        if (mThread != null) {
            return true;
        }
        mThread = new Thread(this::loop, mType == 2 ? "HttpConnection" : "TcpConnection");
        mThread.setDaemon(true);
        mThread.start();
        return true;
    }

    @Override
    public boolean stop() {
        Thread t = mThread;
        if (t == null) {
            return false;
        }
        // Clearing the field first makes the loop condition false even if a running message
        // swallows the interrupt.
        mThread = null;
        closeSocket();
        t.interrupt();
        return true;
    }

    @Override
    public boolean isRunning() {
        return mThread != null;
    }

    private void loop() {
        if (mCallback instanceof MsgProc) {
            ((MsgProc) mCallback).onStart();
        }
        while (mThread == Thread.currentThread()) {
            try {
                Runnable r = mMessages.poll(50, TimeUnit.MILLISECONDS);
                if (r != null) {
                    r.run();
                }
                flushSends();
            } catch (InterruptedException e) {
                break;
            } catch (Throwable e) {
                WnsLogUtils.e(TAG, "message failed", e);
            }
        }
        closeSocket();
    }

    @Override
    public boolean PostMessage(int msgId, Object msgObj, int param, MsgProc proc) {
        if (mThread == null) {
            return false;
        }
        // The message is wrapped so proc runs on the connection thread. offer returns false
        // instead of waiting when 1000 messages are already queued.
        return mMessages.offer(() -> proc.OnMsgProc(msgId, msgObj, param));
    }

    /**
     * Runs on the connection thread (MSG_CONNECT): blocks until connected or the timeout passes.
     */
    @Override
    public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeout, int mss) {
        // Closing first clears mSocket, so the old reader thread sees its socket is no longer
        // current and reports no disconnect.
        closeSocket();
        mIP = serverIP;
        mPort = serverPort;
        mHost = serverIP + ":" + serverPort;
        // With a proxy IP and a positive proxy port, the socket goes to the proxy. mHost still
        // names the server, and it becomes the HTTP Host header.
        boolean viaProxy = proxyIP != null && proxyPort > 0;
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(viaProxy ? proxyIP : serverIP, viaProxy ? proxyPort : serverPort), timeout);
        } catch (SocketTimeoutException e) {
            WnsLogUtils.w(TAG, "connect timeout " + mHost);
            mCallback.OnConnect(false, 514);
            return false;
        } catch (IOException e) {
            WnsLogUtils.w(TAG, "connect failed " + mHost + ": " + e);
            mCallback.OnConnect(false, 513);
            return false;
        }
        mSocket = socket;
        Thread reader = new Thread(() -> read(socket), "ConnectionReader");
        reader.setDaemon(true);
        reader.start();
        mCallback.OnConnect(true, 0);
        return true;
    }

    private void read(Socket socket) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] data = new byte[n];
                // The buffer is reused by the next read, so each chunk is copied into an array of
                // exactly n bytes before it is handed to another thread.
                System.arraycopy(buf, 0, data, 0, n);
                post(() -> mCallback.OnRecv(data));
            }
        } catch (IOException e) {
            // closed below
        }
        // closeSocket clears mSocket before closing, so only a close from the remote side or a
        // broken link is reported here.
        if (mSocket == socket) {
            // the server closed the link or it broke: the session hears of it on its thread
            post(() -> {
                // Checked again because a connect or disconnect may run on the connection thread
                // between posting this message and running it.
                if (mSocket == socket) {
                    closeSocket();
                    mCallback.onError(516);
                    mCallback.OnDisconnect();
                }
            });
        }
    }

    private void post(Runnable r) {
        try {
            // put waits for space, so received data is not dropped when the queue is full. If the
            // wait is interrupted, the message is lost and the interrupt flag is restored.
            mMessages.put(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean disconnect() {
        // OnDisconnect fires only when a socket was open, so repeated calls report once; queued
        // frames are discarded either way.
        boolean had = mSocket != null;
        closeSocket();
        removeAllSendData();
        if (had) {
            mCallback.OnDisconnect();
        }
        return true;
    }

    private void closeSocket() {
        Socket s = mSocket;
        // The field is cleared before closing, so the reader thread, which fails as soon as the
        // socket closes, already sees its socket as not current.
        mSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    @Override
    public boolean SendData(byte[] data, int seqNo, int sendTimeout, int recvTimeout) {
        if (data == null) {
            return false;
        }
        SendItem item = new SendItem();
        item.data = data;
        item.seq = seqNo;
        // A non-positive send timeout means 60000 ms. Example: with sendTimeout 5000 queued at
        // time T, the deadline is T + 5000.
        item.deadline = System.currentTimeMillis() + (sendTimeout > 0 ? sendTimeout : 60000);
        synchronized (mSendQueue) {
            mSendQueue.add(item);
        }
        wakeUp();
        return true;
    }

    /**
     * Writes the queued frames in order; a frame still waiting past its send timeout is dropped
     * with a 527 timeout.
     */
    private void flushSends() {
        while (true) {
            SendItem item;
            ArrayList<SendItem> expired = new ArrayList<>();
            synchronized (mSendQueue) {
                long now = System.currentTimeMillis();
                // Expired items are removed from anywhere in the queue, not only the head. Their
                // timeouts are reported after the lock is released.
                for (Iterator<SendItem> it = mSendQueue.iterator(); it.hasNext(); ) {
                    SendItem s = it.next();
                    if (s.deadline < now) {
                        it.remove();
                        expired.add(s);
                    }
                }
                // With no socket nothing is sent, and queued frames wait until a connection exists
                // or their deadlines pass.
                item = mSocket == null ? null : mSendQueue.peek();
            }
            for (SendItem s : expired) {
                mCallback.OnTimeOut(s.seq, 527);
            }
            if (item == null) {
                return;
            }
            mCallback.onSendBegin(item.seq);
            // The socket is read again outside the lock and may already be null, which is why
            // NullPointerException is caught along with IOException.
            Socket socket = mSocket;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(mType == 2 ? httpPack(item.data) : item.data);
                out.flush();
            } catch (IOException | NullPointerException e) {
                WnsLogUtils.w(TAG, "send failed seq=" + item.seq + ": " + e);
                // The frame stays at the head of the queue, so the next loop pass retries it until
                // it expires.
                return;
            }
            synchronized (mSendQueue) {
                mSendQueue.remove(item);
            }
            mCallback.onSendEnd(item.seq);
        }
    }

    private byte[] httpPack(byte[] data) {
        // Example: a 100-byte frame gets a header whose last line is "Content-Length:100", then a
        // blank line, then the 100 bytes.
        String head = "POST / HTTP/1.1\r\nUser-Agent: Mozilla/4.0\r\nConnection:keep-alive\r\nHost:" + mHost
                + "\r\nContent-Length:" + data.length + "\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[h.length + data.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(data, 0, all, h.length, data.length);
        return all;
    }

    @Override
    public boolean isSendDone(int seqNo) {
        synchronized (mSendQueue) {
            for (SendItem s : mSendQueue) {
                // Any queued frame with this seq means the send is not done. A seq that was never
                // queued, was dropped or was already written counts as done.
                if (s.seq == seqNo) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void removeSendData(int seqNo) {
        synchronized (mSendQueue) {
            mSendQueue.removeIf(s -> s.seq == seqNo);
        }
    }

    @Override
    public void removeAllSendData() {
        synchronized (mSendQueue) {
            mSendQueue.clear();
        }
    }

    @Override
    public void wakeUp() {
        mMessages.offer(() -> { });
    }

    @Override
    public String getServerIP() {
        return mIP;
    }

    @Override
    public int getServerPort() {
        return mPort;
    }

    @Override
    public void setSessionType(int type) {
        mSessionType = type;
    }

    @Override
    public int getSessionType() {
        return mSessionType;
    }

    @Override
    public int getConnectionType() {
        return mType;
    }
}
