/*
 * Forwards raw push bodies over Messenger IPC to a service in another package, binding to it only
 * when needed. handlePush checks the stream, calls init() to bind, and blocks up to 20 seconds
 * until the ServiceConnection callback sets mServiceMessenger and wakes it. After that it sends
 * the body, uid and command in a Message bundle. A send failure unbinds, so the next push binds
 * again. handlePushAsync runs handlePush on the thread pool and calls the callback only on
 * success.
 */
package com.tencent.wnsnetsdk.data.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * Forwards push payloads over Messenger IPC to a service bound through the action
 * "com.tencent.group.service.GroupPushService" in the package "com.tencent.group".
 */
public class GroupPushHandler implements IPush {
    public static final String TAG = "GroupPushHandler";
    /**
     * Connection callbacks update mBound and mServiceMessenger, which init() and handlePush read
     * to decide whether a bind is needed.
     */
    public final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WnsLogUtils.d(TAG, "onServiceDisconnected");
            mBound = false;
            mServiceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WnsLogUtils.d(TAG, "onServiceConnected");
            mServiceMessenger = new Messenger(service);
            mBound = true;

            // notifyAll must hold the handler's monitor; init() gives up that monitor while inside
            // wait(20000), so this block can enter and wake it.
            synchronized (GroupPushHandler.this) {
                GroupPushHandler.this.notifyAll();
            }
        }
    };
    public Messenger mServiceMessenger = null;
    /**
     * volatile because the connection callbacks write it while release() reads it without holding
     * the lock.
     */
    public volatile boolean mBound;
    public Context mContext = Global.getContext();

    private GroupPushHandler() {
    }

    public static GroupPushHandler getInstance() {
        return GroupPushHandler.Container.instance;
    }

    @Override
    public void handlePushAsync(final QmfDownstream stream, final HandlePushCallback callback) {
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // callback is not called on failure, so the caller hears only about successful
                // sends.
                if (GroupPushHandler.this.handlePush(stream)) {
                    if (callback != null) {
                        callback.handledSucc();
                    }
                }
            }
        });
    }

    @Override
    public synchronized boolean handlePush(QmfDownstream stream) {
        if (stream == null) {
            WnsLogUtils.i(TAG, "stream == null");
            return false;
        }
        if (stream.BusiBuff == null) {
            WnsLogUtils.i(TAG, "stream.BusiBuff == null");
            return false;
        }

        // Binds on first use or after a release; returns false if the bind did not finish within
        // the timeout.
        if (!init()) {
            WnsLogUtils.e(TAG, "!init()");
            return false;
        }
        // The receiving service reads the bundle keys "data", "uid" and "cmd".
        Message msg = Message.obtain();
        msg.getData().putByteArray("data", stream.BusiBuff);
        msg.getData().putString("uid", stream.uid);
        msg.getData().putString("cmd", stream.ServiceCmd);
        try {
            mServiceMessenger.send(msg);
            return true;
        } catch (Exception e) {
            WnsLogUtils.e(TAG, "handlePush() send error. " + e.getMessage());
            // Unbinding clears mBound, so the next handlePush calls bindService again.
            release();
            WnsLogUtils.i(TAG,  "handlePush() ipc cmd="+stream.ServiceCmd);
            return false;
        }
    }

    public synchronized boolean init() {
        if (mBound) {
            return true;
        } else {
            WnsLogUtils.d(TAG, "start bindService");
            Intent i = new Intent("com.tencent.group.service.GroupPushService");
            i.setPackage("com.tencent.group");
            if (!mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE)) {
                WnsLogUtils.e(TAG, "bindService returned false");
                return false;
            }
            try {
                // wait releases the lock and returns on notify, on timeout or on interrupt. An
                // interrupt is only logged, and the result is whatever mBound holds at that point.
                this.wait(20000);
            } catch (InterruptedException e) {
                WnsLogUtils.e(TAG, "group handler bind failed", e);
            }
            WnsLogUtils.d(TAG, "end bindService mBound = " + mBound);
            return mBound;
        }
    }

    /**
     * Does nothing when not bound; otherwise unbinds and clears mBound at once instead of waiting
     * for onServiceDisconnected.
     */
    public void release() {
        if (!mBound) {
            return;
        }
        mContext.unbindService(mConnection);
        mBound = false;
    }

    /**
     * Holder class: the instance is created when getInstance() first touches Container.
     */
    public static final class Container {
        public static final GroupPushHandler instance = new GroupPushHandler();
    }
}
