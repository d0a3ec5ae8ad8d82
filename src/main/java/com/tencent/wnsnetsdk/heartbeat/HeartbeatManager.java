/*
 * Decides through a replaceable strategy whether a heartbeat may be sent for a scene and, if so,
 * posts a Heartbeat task to the front of the caller's Handler queue. Outside the foreground a wake
 * lock is acquired first, and its sequence travels with the task, which releases it after sending.
 * The task keeps the servant's session alive, sends the heartbeat through SessionManager for the
 * servant's account, then asks the strategy whether this scene should reset the period via
 * WnsAlarm.start(false). The strategy field is read both when gating and when the task runs.
 */
package com.tencent.wnsnetsdk.heartbeat;

import android.os.Handler;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.AbstractBizServant;
import com.tencent.wnsnetsdk.service.WakeLockManager;
import com.tencent.wnsnetsdk.service.WnsAlarm;
import com.tencent.wnsnetsdk.service.WnsGlobal;
import com.tencent.wnsnetsdk.session.SessionManager;

public class HeartbeatManager {

    public static final String TAG = "HeartbeatManager";

    public static HeartbeatManager instance = new HeartbeatManager();

    /**
     * Starts as the shared default strategy; a null set through setStrategy makes sendHeartbeat
     * throw.
     */
    public HeartbeatStrategy strategy = StrategyFactory.getDefaultHeartbeatStrategy();

    public static HeartbeatManager getInstance() {
        return instance;
    }

    public boolean sendHeartbeat(byte heartbeatScene, Handler handler, AbstractBizServant servant) {
        if (strategy == null) {
            throw new IllegalStateException("must set strategy  first");
        }
        if (strategy.canSendHB(heartbeatScene)) {
            return sendHB(heartbeatScene, handler, servant);
        } else {
            WnsLogUtils.i(TAG, "cant't send heartbeat scene=" + heartbeatScene + ", strategy=" + strategy);
            return false;
        }
    }

    private boolean sendHB(byte heartbeatScene, Handler handler, AbstractBizServant servant) {
        // Stays -1 in the foreground, and the task still passes it to release.
        int wakeLockSeq = -1;

        if (!WnsGlobal.isForeground()) {
            wakeLockSeq = WakeLockManager.getInstance().acquire(Global.getApplicationContext());
        }
        // Jumps ahead of already queued messages; true means queued, not sent.
        handler.postAtFrontOfQueue(new Heartbeat(heartbeatScene, servant, wakeLockSeq));
        return true;
    }

    public void setStrategy(HeartbeatStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 重置心跳周期
     */
    private void resetHBPeriod() {
        WnsLogUtils.w(TAG, "reset heartbeat period");
        WnsAlarm.start(false);
    }

    public class Heartbeat implements Runnable {
        public byte scene;
        public AbstractBizServant bizServant;
        public int wakelockSeq;

        public Heartbeat(byte scene, AbstractBizServant bizServant, int wakeLockSeq) {
            this.scene = 0x03;
            this.scene = scene;
            this.bizServant = bizServant;
            this.wakelockSeq = wakeLockSeq;
        }

        @Override
        public void run() {
            bizServant.ensureSessionAlive();
            SessionManager.Instance().sendHeartBeat(bizServant.getAccountUin(), scene);
            // The strategy is read at run time, so a setStrategy call between posting and running
            // decides this reset.
            if (strategy.enableResetHBPeriod(scene)) {
                resetHBPeriod();
            }

            // release wakelock
            WakeLockManager.getInstance().release(wakelockSeq);
        }

    }
}
