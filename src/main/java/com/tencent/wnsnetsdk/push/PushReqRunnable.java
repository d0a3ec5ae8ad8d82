/*
 * Pairs a runnable with an IPC callback so that a push registration request can later send a WNS
 * code back to the remote caller, unless ignoreCallback was called first.
 */
package com.tencent.wnsnetsdk.push;

import android.os.RemoteException;

import com.tencent.wnsnetsdk.ipc.IRemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;

public class PushReqRunnable {
    public Runnable runnable;
    public IRemoteCallback callback;
    /**
     * Volatile, so a flag set on one thread is seen by resetCallback running on another.
     */
    public volatile boolean ignoreCallback = false;

    public PushReqRunnable(IRemoteCallback callback, Runnable r) {
        super();
        this.callback = callback;
        runnable = r;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void ignoreCallback() {
        ignoreCallback = true;
    }

    /**
     * Sends a PushRegResult holding only the WNS code as a bundle; a RemoteException is printed
     * and swallowed.
     */
    public void resetCallback(int wnsCode) {
        RemoteData.PushRegResult pResult = new RemoteData.PushRegResult();
        pResult.setWNSCode(wnsCode);
        if (!ignoreCallback && callback!= null) {
            try {
                callback.onRemoteCallback(pResult.toBundle());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
