/*
 * Holds a partial wake lock for short timed spans and hands each caller a sequence number. acquire
 * creates the lock lazily, takes one more hold on it, and posts a delayed main-looper message
 * whose what is that sequence. The hold is released when that message arrives or when the caller
 * passes the same number to release, whichever comes first. pendingSeqs lets each sequence release
 * at most one hold.
 */
package com.tencent.wnsnetsdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lifecycle of wakeLock can be drived by android Handler class.
 */
public class WakeLockManager implements Handler.Callback {
    public static final String TAG = "WakeLockManager";

    public static final int NOT_A_MSG = -1;
    public static final long WAKE_LOCK_LIFE_ONE_SEC = 1000;

    // one thread for single process
    // this must be initialized at Main
    public Handler handler;
    public static WakeLockManager instance = new WakeLockManager();

    public static WakeLockManager getInstance() {
        return instance;
    }

    /**
     * Source of sequence numbers. incrementAndGet starts them at 1, so a returned sequence differs
     * from NOT_A_MSG.
     */
    public AtomicInteger what = new AtomicInteger(0);
    // Sequences whose hold has not been released yet; whoever removes a sequence releases it.
    private final Set<Integer> pendingSeqs = Collections.synchronizedSet(new HashSet<Integer>());
    public volatile PowerManager.WakeLock mWakeLock;

    public WakeLockManager() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Synchronized so that two first callers do not each create a lock; once mWakeLock exists,
     * later calls do nothing. If creation throws, mWakeLock stays null and acquire returns
     * NOT_A_MSG.
     */
    private synchronized void aquireRealLock(Context context) {
        try {
            if (context != null && mWakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                        Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLockManager");
            }

        } catch (Exception exception) {
            WnsLogUtils.e(TAG, "instance exception", exception);
            mWakeLock = null;
        }
    }

    /**
     * Releases one hold, and only while the lock is held. A failed release drops the lock object,
     * so the next acquire creates a fresh one.
     */
    private void realRelease() {
        if (null != mWakeLock) {
            if (mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();

                } catch (Exception exception) {
                    WnsLogUtils.e(TAG, "wakeLock realRelease failed", exception);
                    mWakeLock = null;
                }
            }
        }
    }

    public int acquire(Context context) {
        return acquire(context, WAKE_LOCK_LIFE_ONE_SEC);
    }

    public int acquire(Context context, long timeout) {
        aquireRealLock(context);
        int mseq;
        if (null != mWakeLock) {
            mWakeLock.acquire();
            mseq = what.incrementAndGet();
            pendingSeqs.add(mseq);
            // Example: with the default timeout, seq 3 is posted as message 3, and unless
            // release(3) runs first, handleMessage releases the hold after 1000 ms.
            handler.sendEmptyMessageDelayed(mseq, timeout);
            WnsLogUtils.i(TAG, "wakeLock seq=" + mseq + " acquired");
        } else {
            mseq = NOT_A_MSG;
        }

        return mseq;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != NOT_A_MSG) {
            // remove returns true only for whichever of timeout and explicit release comes first,
            // so the later one does not release a second hold.
            if (pendingSeqs.remove(msg.what)) {
                realRelease();
                WnsLogUtils.i(TAG, "wakeLock seq=" + msg.what + " released");
            }
            return true;
        }
        return false;
    }

    public void release(int what) {
        if (what != NOT_A_MSG && pendingSeqs.remove(what)) {
            // The pending timeout message is dropped so that it does not reach handleMessage
            // later.
            handler.removeMessages(what);
            realRelease();
            WnsLogUtils.i(TAG, "wakeLock seq=" + what + " released");

        }
    }
}
