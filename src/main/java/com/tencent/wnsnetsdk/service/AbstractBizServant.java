/*
 * Runs one account's business channel: it registers for push, forwards app requests to the session
 * layer, and turns incoming pushes into notifications for the main process. Public entry points
 * mostly post work to the single bizInvoker handler thread, so registration, transfers and
 * lifetime bookkeeping run one at a time on that thread. Push registration goes through two
 * stages: registerBizPush queues a check against pushRegState, then registerBusiPushExec schedules
 * the real request after a back-off taken from PUSH_REG_DELAY. The session layer reports back
 * through onPushRegisterResult, which sets pushRegState, and heartbeats are sent only after that
 * state reaches Success.
 */
package com.tencent.wnsnetsdk.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.access.ZZReportProxy;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.data.Const;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.data.protocol.OnDataSendListener;
import com.tencent.wnsnetsdk.data.protocol.PushRegisterRequest;
import com.tencent.wnsnetsdk.data.protocol.Request;
import com.tencent.wnsnetsdk.heartbeat.HeartbeatManager;
import com.tencent.wnsnetsdk.ipc.IRemoteCallback;
import com.tencent.wnsnetsdk.ipc.PushUtil;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;
import com.tencent.wnsnetsdk.push.PushReqRunnable;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 业务通道: 负责向后台发请求与推送注册。
 */

public abstract class AbstractBizServant {

    // 30分钟
    public static final long NOTIFY_CACHED_PUSH_INTERVAL = 1800000;
    /**
     * Back-off table indexed by pushRegisterCount, in milliseconds. The first attempt goes out at
     * once, the second after 30000, the third after 60000. The final -1 marks the end of retries,
     * and registerBusiPushExec turns it into result code 625.
     */
    public static final long[] PUSH_REG_DELAY = new long[]{0, 30000, 60000, -1};
    /**
     * Message codes handled by bizCallback on the bizInvoker thread. 1025 adds elapsed lifetime
     * and may report it; 1026 reports the start source and then the lifetime.
     */
    public static final int MSG_LIFETIME_UPDATE = 1025;
    public static final int MSG_START_REPORT = 1026;
    /**
     * 512 * 1024 = 524288 bytes. A larger BusiBuff in a reply only triggers a warning log; the
     * data is still delivered.
     */
    public static final long MAX_RSP_BUSIBUFF_SIZE = 512 * 1024;
    /**
     * Static, so every servant shares it. It decides whether the heartbeat sent after a successful
     * push registration uses kiss 1 (first time in the process) or 2.
     */
    public static volatile boolean FIRST_KISS = false;
    /*测试push的统计的累计推送数值*/
    public static final String TEST_PUSH_COUNT = "push_count_new";
    public WnsBinder parent;
    /**
     * Index into PUSH_REG_DELAY. It is incremented on each exec attempt, capped at the last index,
     * and reset to 0 only by a forced registration.
     */
    public volatile int pushRegisterCount = 0;
    public String TAG = "Biz.X";
    public long accountUin = 0;
    /**
     * Time of the first transfer seen before any push registration. transfer uses it to fire a
     * one-time notifyPushState(0, 0, 7) once 2000 ms have passed without a registerBizPush call.
     */
    public volatile long lastCallPushReqTime = 0;
    /**
     * Latest registration arguments. They are written under synchronized(this) in registerBizPush
     * and compared with the finished request in onPushRegisterResult to detect stale results.
     */
    public RemoteData.PushRegArgs newPushArgs = null;
    /**
     * Set by registerBizPush or by the 2000 ms check in transfer. After that, transfer stops
     * timing and never repeats the scene-7 notification.
     */
    public volatile boolean hasCallPushReqTime = false;
    public volatile boolean recovered = false;
    /**
     * Registration state machine. It starts at NotDone, becomes Doing when the delayed request
     * actually runs, and then becomes Success or Failed in onPushRegisterResult. It goes back to
     * NotDone when a result turns out to be stale.
     */
    public volatile PushRegState pushRegState = PushRegState.NotDone;
    /**
     * Set when a forced registration arrives while another is Doing. The next onPushRegisterResult
     * then discards its result and asks for re-registration.
     */
    public volatile boolean pushArgChanged = false;
    /**
     * Runnables queued by registerBizPush but not yet finished. A runnable missing from this set
     * at run time treats itself as cancelled and answers 623.
     */
    public Set<Runnable> pushRegisterRun = Collections.synchronizedSet(new HashSet<Runnable>());
    /**
     * The only delayed registration allowed to be pending. A newer exec cancels it before
     * scheduling its own.
     */
    public PushReqRunnable lastPushReqRunnable;
    /**
     * Starts at 0, so the first checkCachedPush after construction always passes the 30-minute
     * gate.
     */
    public long lastNotifyCachedPushTIme = 0;
    /**
     * Returning false lets the handler thread carry on with its default handling after these
     * cases.
     */
    public Handler.Callback bizCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LIFETIME_UPDATE:
                    addLifeTime();
                    reportLifetimeIfNeed();
                    break;
                case MSG_START_REPORT:
                    reportStartSource();
                    reportLifetime();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * When true, heartbeats, push handling, registration results, session changes and transfers
     * all return early without acting.
     */
    public volatile boolean _ASSERT = false;
    /**
     * Last scene used for a registration. onSessionStateChanged reports it when push is not yet
     * Success.
     */
    public volatile int lastRegPushSceneType = 0;
    /**
     * Baseline for addLifeTime, reset to now after each update so no interval is counted twice.
     */
    public long lastLifetime = SystemClock.elapsedRealtime();
    /**
     * Single worker thread; bizCallback handles its messages, and posted runnables run in order on
     * it. logout and reset stop it.
     */
    public HandlerThreadEx bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);

    /**
     * Field initializers have already created bizInvoker before this body runs. setAccountUin also
     * sets TAG and updates the crash-report user ID.
     */
    public AbstractBizServant(final WnsBinder parent, final long accountUIN, final boolean isRecovery) {
        setParent(parent);
        setAccountUin(accountUIN);
        recovered = isRecovery;

        // lastNotifyCachedPushTIme is still 0 here, so this always calls onPushArrived with an
        // empty list. The empty list is only logged and returns false.
        checkCachedPush();
    }

    /**
     * Connect type 2 builds an AnonymousBizServant that takes no UIN; any other value builds a
     * WnsBizServant. A constructor exception is logged and null is returned, so callers must
     * handle null.
     */
    public static AbstractBizServant instanceFactory(final WnsBinder parent, long accountUIN, int connectType) {
        AbstractBizServant servant = null;
        try {
            // 2 为匿名连接
            servant = connectType == 2 ? new AnonymousBizServant(parent)
                    : new WnsBizServant(parent, accountUIN);
        } catch (Exception e) {
            WnsLogUtils.e("AbstractBizServant", "BizServant Recovery Failed", e);
        }
        return servant;
    }

    /**
     * Accumulates process lifetime in seconds under key_lifetime. For example, a stored 100 with
     * 10500 ms since lastLifetime gives 100 + 10 = 110, because integer division drops the 500 ms.
     */
    private void addLifeTime() {
        int lifetime = Option.getInt("key_lifetime", 0);
        lifetime += (int) ((SystemClock.elapsedRealtime() - lastLifetime) / 1000);
        Option.putInt("key_lifetime", lifetime);
        Option.apply();
        // Moves the baseline forward so the next update counts only time after this one.
        lastLifetime = SystemClock.elapsedRealtime();
    }

    /**
     * Rate-limits to one empty push pass per 30 minutes. It runs from the constructor and after
     * each heartbeat result.
     */
    private void checkCachedPush() {
        if (System.currentTimeMillis() - lastNotifyCachedPushTIme >= NOTIFY_CACHED_PUSH_INTERVAL) {
            lastNotifyCachedPushTIme = System.currentTimeMillis();
            onPushArrived(Collections.EMPTY_LIST, (byte) 1);
        }
    }

    /**
     * Opens the session for this account with argument 10 when SessionManager reports it closed;
     * an open session is left alone.
     */
    public void ensureSessionAlive() {
        if (!SessionManager.Instance().isOpened()) {
            WnsLogUtils.i(TAG, "BEGIN OpenSession For It's not opened");
            SessionManager.Instance().open(getAccountUin(), 10);
        }
    }

    public long getAccountUin() {
        return accountUin;
    }

    public WnsBinder getParent() {
        return parent;
    }

    /**
     * Always queues a lifetime update, even when push is not registered. The actual heartbeat goes
     * out only in the Success state, with this servant as the result target. Returns whether it
     * was sent.
     */
    public boolean heartbeat(byte kiss) {
        if (_ASSERT) {
            return false;
        }
        bizInvoker.getHandler().obtainMessage(MSG_LIFETIME_UPDATE).sendToTarget();
        if (pushRegState == PushRegState.Success) {
            HeartbeatManager.getInstance().sendHeartbeat(kiss, bizInvoker.getHandler(), this);
            return true;
        }
        WnsLogUtils.e(TAG, "No Push Registered, No HeartBeat");
        return false;
    }

    public boolean isAnonymous() {
        return false;
    }

    public boolean isRecovered() {
        return recovered;
    }

    /**
     * Implemented by subclasses. Called with error codes after a failed heartbeat (scene 6), when
     * re-registration is needed (3), after a session reconnect, and from transfer (7).
     */
    public abstract void notifyPushState(final int wnsCode, final int bizCode, final int pushRegScene);

    /**
     * 进入后台时触发
     */
    public void onEnterBackground() {
        WnsLogUtils.i(TAG, "heartbeat to notify entering background");
        heartbeat((byte) 6);
    }

    /**
     * 从后台唤醒时触发
     */
    public void onEnterForeground() {
        WnsLogUtils.i(TAG, "heartbeat to notify entering foreground");
        heartbeat((byte) 5);
    }

    /**
     * Only a nonzero wnsCode or bizCode is reported, as scene 6. Success is silent apart from the
     * cached-push check.
     */
    public void onHeartBeatResult(int wnsCode, int bizCode, byte kiss) {
        if (_ASSERT) {
            return;
        }

        if (wnsCode != 0 || bizCode != 0) {
            notifyPushState(wnsCode, bizCode, 6);
        }

        checkCachedPush();
    }

    /**
     * 新会话后通过心跳更新登录状态
     */
    public void onNewSession() {
        WnsLogUtils.i(TAG, "heartbeat to update login state");
        heartbeat((byte) 7);
    }

    /**
     * Overridable hook; the base version delegates straight to onPushArrivedLogic.
     */
    public boolean onPushArrived(List<STMsg> pushList, byte src) {
        return onPushArrivedLogic(pushList, src);
    }

    /**
     * Converts each STMsg into a PushData tagged with src and sends the batch to the main process.
     * Returns false for null, empty or asserted input and true once sent. A null list counts as
     * zero pushes.
     */
    public boolean onPushArrivedLogic(List<STMsg> pushList, byte src) {
        int cnt = pushList == null ? 0 : pushList.size();
        WnsLogUtils.i(TAG, "recv " + cnt + " pushes from " + src);

        // In the assert state, a non-empty batch is force-reported as wns.push.fail with code 614
        // and then dropped.
        if (_ASSERT) {
            WnsLogUtils.i(TAG, "assert true");
            if (cnt > 0) {
                AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 614, 0);
            }
            return false;
        }

        // 组装
        List<PushData> dataList = new ArrayList<PushData>();
        /*关闭推送缓存*/
        WnsLogUtils.i(TAG, "sdk cache push closed");
        // Copies data, add time and flag from each message in order, so dataList keeps the
        // original order.
        for (int i = 0; i < cnt; ++i) {
            PushData data = PushData.create();
            data.setData(pushList.get(i).getData());
            data.setAddTime(pushList.get(i).getAddTime());
            data.setFlag(pushList.get(i).getFlag());
            data.setSrc(src);
            PushUtil.isBroadcastPush(data);

            dataList.add(data);
        }

        // Push
        PushData[] arr = dataList.toArray(new PushData[0]);

        // Only reachable with cnt of 0, because every message adds exactly one entry.
        if (arr.length < 1) {
            WnsLogUtils.i(TAG, "there's no push to main proc");
            return false;
        }

        WnsLogUtils.i(TAG, "sending " + arr.length + " pushes to main proc");

        // Delivery to the main process happens before the local counter and broadcast below.
        WnsNotify.sendPush(arr, accountUin);

        // Always true at this point, since an empty array has already returned.
        if (cnt > 0) {
            // 日志开启时统计累计push数量
            if (Global.isLogcatEnable()) {
                int pushCount = Option.getInt(TEST_PUSH_COUNT, 0);
                pushCount += cnt;
                // commit writes synchronously, unlike the apply calls used for the lifetime keys.
                Option.putInt(TEST_PUSH_COUNT, pushCount).commit();
            }
            WnsLogUtils.i(TAG, "recv new push,sending broadcast " + Const.Push.BROADCASTER_WNS_RECV_PUSH);
            // In-process broadcast that carries the account UIN and the number of pushes just
            // received.
            Intent pushIntent = new Intent(Const.Push.BROADCASTER_WNS_RECV_PUSH);
            pushIntent.putExtra("param_uin", accountUin);
            pushIntent.putExtra("param_push_count", cnt);
            LocalBroadcastManager.getInstance(Global.getContext()).sendBroadcast(pushIntent);
        }

        return true;
    }

    /**
     * Decides whether a finished registration still matches the latest requested arguments before
     * trusting its result. The request is cast to PushRegisterRequest, so only that type may be
     * passed here.
     */
    public void onPushRegisterResult(int wnsCode, int bizCode, Request request) {
        if (_ASSERT) {
            return;
        }
        boolean pushArgsResult = false;
        // Holds the same lock registerBizPush uses to write newPushArgs, so the comparison sees a
        // consistent argument set.
        synchronized (this) {
            PushRegisterRequest pushRegisterRequest = (PushRegisterRequest) request;
            // The chain stops at the first difference found. A null newPushArgs only logs and
            // leaves pushArgsResult false, so the result is then applied normally.
            if (pushArgChanged) {
                WnsLogUtils.w(TAG, "pushArgChanged == true");
            } else if (pushRegisterRequest.getUIN() != getAccountUin()) {
                WnsLogUtils.w(TAG, "push args changed when accountUin:" + getAccountUin() + " cur uin:" + pushRegisterRequest.getUIN());
                pushArgsResult = true;
            } else if (null == newPushArgs) {
                WnsLogUtils.w(TAG, "push args changed when newPushArgs == null");
            } else if (pushRegisterRequest.onoff != newPushArgs.getPushEnable()) {
                WnsLogUtils.w(TAG, "push args changed when new pushEnable:" + newPushArgs.getPushEnable() + " cur pushEnable:" + pushRegisterRequest.onoff);
                pushArgsResult = true;
            } else if (pushRegisterRequest.pushFlag != newPushArgs.getPushFlag()) {
                WnsLogUtils.w(TAG, "push args changed when new pushFlag:" + newPushArgs.getPushFlag() + " cur pushFlag:" + pushRegisterRequest.pushFlag);
                pushArgsResult = true;
            } else if (TextUtil.judgeNotEqual(newPushArgs.getXiaomiId(), pushRegisterRequest.xiaomiId)) {
                WnsLogUtils.w(TAG, "push args changed when new xiaomiId:" + newPushArgs.getXiaomiId() + " cur xiaomiId:" + pushRegisterRequest.xiaomiId);
                pushArgsResult = true;
            } else if (TextUtil.judgeNotEqual(newPushArgs.getOppoId(), pushRegisterRequest.oppoId)) {
                WnsLogUtils.w(TAG, "push args changed when new oppoId:" + newPushArgs.getOppoId() + " cur oppoId:" + pushRegisterRequest.oppoId);
                pushArgsResult = true;
            } else if (TextUtil.judgeNotEqual(newPushArgs.getVivoId(), pushRegisterRequest.vivoId)) {
                WnsLogUtils.w(TAG, "push args changed when new vivoId:" + newPushArgs.getVivoId() + " cur vivoId:" + pushRegisterRequest.vivoId);
                pushArgsResult = true;
            } else if (TextUtil.judgeNotEqual(newPushArgs.getHuaweiId(), pushRegisterRequest.huaweiId)) {
                WnsLogUtils.w(TAG, "push args changed when new huaweiId:" + newPushArgs.getHuaweiId() + " cur huaweiId:" + pushRegisterRequest.huaweiId);
                pushArgsResult = true;
            }
        }

        // A stale result resets the state to NotDone, clears the flag, and reports scene 3 so that
        // registration can be requested again.
        if (pushArgsResult || pushArgChanged) {
            WnsLogUtils.w(TAG, "push args changed ,register again");
            pushRegState = PushRegState.NotDone;
            pushArgChanged = false;
            notifyPushState(0, 0, 3);
        } else {
            // A failure does not overwrite an earlier Success. For example, a late error arriving
            // after a successful retry only logs a warning.
            if (wnsCode != 0 || bizCode != 0) {
                if (pushRegState != PushRegState.Success) {
                    pushRegState = PushRegState.Failed;
                    WnsLogUtils.e(TAG, "END RegPush Failed with wnsCode = " + wnsCode + " bizCode:" + bizCode);
                } else {
                    WnsLogUtils.w(TAG, "push.register failed back when push state is success");
                }
            } else {
                // Success triggers a heartbeat straight away; heartbeat requires this state to be
                // Success.
                pushRegState = PushRegState.Success;
                WnsLogUtils.w(TAG, "END RegPush Success, So Heartbeat Once");
                // The old value is read before it is set, so only the first success in the process
                // sees false.
                boolean hadFirstKiss = FIRST_KISS;
                synchronized (AbstractBizServant.class) {
                    FIRST_KISS = true;
                }
                // 首次心跳类型为1，之后为2
                heartbeat(hadFirstKiss ? (byte) 2 : (byte) 1);
            }
        }
    }

    /**
     * 只通知成功，失败重连，重连成功在这里通知
     **/
    public void onSessionStateChanged(int oldState, int newState) {
        // Reports only a reconnect: the new state is 3 and the old state is not 4.
        if (_ASSERT) {
            return;
        }
        if (newState == 3 && oldState != 4) {
            WnsLogUtils.d(TAG, "onSessionStateChanged:old:" + oldState + " new:" + newState + " pushReqState:" + pushRegState);
            // Reports scene 2 if push is already registered; otherwise it repeats the last
            // registration scene.
            notifyPushState(0, 0, (pushRegState == PushRegState.Success) ? 2 : lastRegPushSceneType);
        }
    }

    /**
     * Saves the arguments and queues a runner on bizInvoker that decides what to do from
     * pushRegState when it runs. Scenes 2, 3 and 4 are forced: they reset the back-off,
     * re-register even after Success, and flag a running registration as outdated.
     */
    public void registerBizPush(final RemoteData.PushRegArgs args, final IRemoteCallback callback) {
        WnsLogUtils.i(TAG, "BEGIN RegPush of " + getAccountUin() + " with (" + args.getPushEnable() + ", " + args.getPushFlag() + ", " + args.getScene() + "),pushState=" + pushRegState);

        // Marks that registration has been asked for, which turns off the scene-7 timing in
        // transfer.
        hasCallPushReqTime = true;

        // Shares the lock with onPushRegisterResult. A runner already queued with older arguments
        // still uses its own args, while the result check uses these.
        synchronized (this) {
            newPushArgs = args;
        }
        //强制注册（立即与重试）
        final boolean force = args.getScene() == 2
                || args.getScene() == 3
                || args.getScene() == 4;
        // Every path that does not call registerBusiPushExec answers the callback itself. That
        // covers cancellation (623) and a registration already Doing (624). Success without force
        // answers nothing here.
        final Runnable runner = new Runnable() {
            @Override
            public void run() {
                final RemoteData.PushRegResult result = new RemoteData.PushRegResult();
                // removeAllPendingPushReg may clear the set after this runner was posted; such a
                // runner replies 623 and does nothing else.
                if (!pushRegisterRun.contains(this)) {
                    result.setWNSCode(623);
                    if (callback != null) {
                        try {
                            callback.onRemoteCallback(result.toBundle());
                        } catch (RemoteException e) {
                            // goon
                        }
                    }
                    return;
                }
                WnsLogUtils.i(TAG, "push register run");
                // A forced scene restarts the back-off, so the next exec uses PUSH_REG_DELAY[0],
                // which is 0 ms.
                if (force) {
                    lastRegPushSceneType = args.getScene();
                    pushRegisterCount = 0;
                }
                // Success re-registers only when forced, Failed and NotDone always go ahead, and
                // Doing only answers 624.
                switch (pushRegState) {
                    case Success:
                        if (force) {
                            registerBusiPushExec(args, callback);
                        }
                        break;
                    case Failed:
                    case NotDone:
                        registerBusiPushExec(args, callback);
                        break;
                    case Doing:
                        if (force) {
                            pushArgChanged = true;
                        }
                        result.setWNSCode(624);
                        if (callback != null) {
                            try {
                                callback.onRemoteCallback(result.toBundle());
                            } catch (RemoteException e) {
                                // goon, 不用关心
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Removed only after finishing. A runner cancelled earlier has already been
                // removed by removeAllPendingPushReg.
                pushRegisterRun.remove(this);
            }
        };
        // Added before posting so the membership check in run sees it.
        pushRegisterRun.add(runner);
        bizInvoker.getHandler().post(runner);
    }

    /**
     * Chooses a delay from PUSH_REG_DELAY and schedules the real request. Example: counts 0, 1 and
     * 2 give 0, 30000 and 60000 ms. Count 3 gives -1 and fails with 625. Because the count is
     * clamped to 3, every later unforced call keeps failing with 625.
     */
    private void registerBusiPushExec(final RemoteData.PushRegArgs args, final IRemoteCallback callback) {
        WnsLogUtils.i(TAG, "exec Busi RegPush of " + getAccountUin() + " with (pushEnable=" + args.getPushEnable()
                + ", pushflag=" + args.getPushFlag() + ", scene=" + args.getScene());
        // Clamps so the index never goes past the last entry, which is -1.
        if (pushRegisterCount >= PUSH_REG_DELAY.length) {
            pushRegisterCount = PUSH_REG_DELAY.length - 1;
        }
        long delayTime = PUSH_REG_DELAY[pushRegisterCount];
        WnsLogUtils.w(TAG, "PUSH REG TIME => " + pushRegisterCount + " & DELAY = " + delayTime);
        // Incremented before the -1 check, so an exhausted count stays at the last index after
        // clamping.
        pushRegisterCount += 1;
        if (delayTime < 0) {
            WnsLogUtils.w(TAG, "END RegPush Failed, For No retry Time");
            RemoteData.PushRegResult result = new RemoteData.PushRegResult();
            result.setWNSCode(625);
            if (callback != null) {
                try {
                    callback.onRemoteCallback(result.toBundle());
                } catch (RemoteException e) {
                    //goon
                }
            }
            return;
        }
        // Cancels the previous pending attempt: its runnable is removed from the handler and
        // resetCallback(623) is called on it, so only the newest scheduled registration can start.
        if (lastPushReqRunnable != null) {
            lastPushReqRunnable.resetCallback(623);
            bizInvoker.getHandler().removeCallbacks(lastPushReqRunnable.getRunnable());
        }
        // The inner runnable reads lastPushReqRunnable when it runs. At that point it is the
        // wrapper created here, because any newer exec would have removed this runnable first.
        lastPushReqRunnable = new PushReqRunnable(callback, new Runnable() {
            @Override
            public void run() {
                // Opens the session if needed before sending; ignoreCallback is then called on the
                // wrapper before the request goes to SessionManager.
                ensureSessionAlive();
                lastPushReqRunnable.ignoreCallback();
                // Doing is set only when the request actually leaves. While the delay is pending,
                // the state keeps its earlier value.
                pushRegState = PushRegState.Doing;
                lastRegPushSceneType = args.getScene();
                SessionManager.Instance().registerBusiPush(getAccountUin(), args, callback);
            }
        });
        // Timed on bizInvoker, so the attempt runs on the same thread as the runners that queued
        // it.
        bizInvoker.getHandler().postDelayed(lastPushReqRunnable.getRunnable(), delayTime);
    }

    /**
     * 注册推送未完成时，可能有等待中的注册runnable，在此取消
     */
    public void removeAllPendingPushReg() {
        // Copies and clears under the set's own lock, because iterating a synchronizedSet needs
        // manual locking. The handler removals then happen outside the lock.
        HashSet<Runnable> copy;
        synchronized (pushRegisterRun) {
            copy = new HashSet<Runnable>(pushRegisterRun);
            pushRegisterRun.clear();
        }
        // A runner already executing is not stopped by this. Only queued runners are removed.
        for (Runnable runnable : copy) {
            bizInvoker.getHandler().removeCallbacks(runnable);
        }
    }

    /**
     * Posts MSG_START_REPORT so both start reports run on bizInvoker.
     */
    public void reportWhenStart() {
        bizInvoker.getHandler().obtainMessage(MSG_START_REPORT).sendToTarget();
    }

    /**
     * Counts entries whose getTime is more than 5 * 60 * 1000 = 300000 ms old and reports the
     * count only when it is positive.
     */
    private void reportHasCachedPush(final PushData[] arr) {
        int cached = 0;
        long cur = System.currentTimeMillis();
        for (PushData pushData : arr) {
            if (cur - pushData.getTime() > 5 * 60 * 1000) {
                cached++;
            }
        }
        if (cached > 0) {
            AccessCollector.getInstance().report("wns.push.cache", accountUin, 0, cached, false);
        }
    }

    /**
     * Reports the given count under wns.push.cache.expire and logs it.
     */
    private void reportHasExpiredPush(final int expiredCnt) {
        WnsLogUtils.i(TAG, "has " + expiredCnt + "expired push");
        AccessCollector.getInstance().report("wns.push.cache.expire", accountUin, 0, expiredCnt, false);
    }

    /**
     * Reports the stored lifetime together with the start source saved by the previous run, then
     * saves the current source for next time. If nothing was saved, the current source is used as
     * preScene.
     */
    private void reportLifetime() {
        int lifetime = Option.getInt("key_lifetime", 0);
        // Read before being overwritten, so a lifetime accumulated in an earlier run is paired
        // with that run's start source.
        int preScene = Option.getInt("start_source", WnsBinder.Instance.getStartSource());
        Option.putInt("start_source", WnsBinder.Instance.getStartSource());
        Option.apply();
        // Nothing is sent and key_lifetime is left alone when the stored lifetime is 0. The start
        // source is still updated.
        if (lifetime > 0) {
            Statistic statistic = AccessCollector.getInstance().create();
            statistic.setValue(Statistic.CommandId, "wns.start.lifetime.nodaemon");
            statistic.setValue(Statistic.ToUIN, accountUin);
            statistic.setValue(Statistic.TimeCost, lifetime);
            statistic.setValue(Statistic.ResultCode_i, preScene);
            AccessCollector.getInstance().collect(statistic);
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
            // Removing the key after a report starts accumulation again from 0, so the same
            // seconds are not reported twice.
            Option.remove("key_lifetime");
            Option.apply();
            ZZReportProxy.getInstance().reportSimpleScene(5, "lifetime", lifetime);
        }
        WnsLogUtils.i(TAG, "wns lifetime = " + lifetime + "sec, start src = " + preScene);
    }

    /**
     * Runs after each heartbeat's lifetime update and reports early once 86400 seconds, 24 hours,
     * have accumulated.
     */
    private void reportLifetimeIfNeed() {
        int lifetime = Option.getInt("key_lifetime", 0);
        if (lifetime >= 86400) {
            WnsLogUtils.i(TAG, "lifetime bigger than 24 hours, report now ");
            reportLifetime();
        }
    }

    /**
     * Reports the current start source with TimeCost 0, then forces delivery and flushes right
     * away.
     */
    private void reportStartSource() {
        int curSrc = WnsBinder.Instance.getStartSource();
        Statistic statistic = AccessCollector.getInstance().create();
        statistic.setValue(Statistic.CommandId, "wns.start.source");
        statistic.setValue(Statistic.ToUIN, accountUin);
        statistic.setValue(Statistic.TimeCost, 0);
        statistic.setValue(Statistic.ResultCode_i, curSrc);
        AccessCollector.getInstance().collect(statistic);
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
        WnsLogUtils.i(TAG, "start service  scene = " + curSrc);
    }

    /**
     * Also renames the log tag, for example 12345 gives "Biz.12345". The crash-report user ID is
     * updated on the thread pool, not on the caller's thread.
     */
    public void setAccountUin(final long accountUIN) {
        accountUin = accountUIN;

        TAG = "Biz." + String.valueOf(getAccountUin());

        WnsThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Global.getHostInterface().setCrashReportUserID(String.valueOf(accountUIN));
            }
        });
    }

    public void setParent(final WnsBinder parent) {
        this.parent = parent;
    }

    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    /**
     * Handles a request from the app. It may first fire the one-time scene-7 push notification,
     * then posts the send to bizInvoker. Every outcome is turned into a TransferResult bundle for
     * the remote callback.
     */
    public void transfer(final long uin, final RemoteData.TransferArgs args, final IRemoteCallback callback) {
        // The first transfer before any registration starts the 2000 ms clock.
        if (!hasCallPushReqTime && 0 == lastCallPushReqTime) {
            lastCallPushReqTime = System.currentTimeMillis();
        }
        // For example, a transfer 2500 ms after the first one, with still no registerBizPush,
        // reports scene 7 once and then stops the timing.
        if (!hasCallPushReqTime && System.currentTimeMillis() - lastCallPushReqTime > 2000) {
            notifyPushState(0, 0, 7);
            hasCallPushReqTime = true;
        }

        // Token info is cached for every UIN except 999, and only when the args carry one with
        // caching turned on.
        if (uin != 999L) {
            if (args.getTokenInfo() != null && args.getTokenInfo().isEnableCache()) {
                TokenInfoManager.getInstance().putTokenInfo(uin, args.getTokenInfo());
            }
        }

        // Sending runs on bizInvoker, so transfers are serialized with push registration work.
        bizInvoker.getHandler().post(new Runnable() {
            public void run() {
                if (_ASSERT) return;

                // Anonymous servants skip ensureSessionAlive.
                if (!isAnonymous()) {
                    ensureSessionAlive();
                }
                sendTransferData(uin, args, new OnDataSendListener() {

                    // Failure result: wnsCode, bizCode and bizMsg from the listener, no buffer,
                    // with hasNext and tlv both false.
                    @Override
                    public void onDataSendFailedWithBizCode(long accountUIN, int wnsCode, int bizCode, String bizMsg, Bundle extra) {
                        if (callback != null) {
                            try {
                                RemoteData.TransferResult result = new RemoteData.TransferResult();
                                result.setWnsCode(wnsCode);
                                result.setBizBuffer(null);
                                result.setBizCode(bizCode);
                                result.setBizMsg(bizMsg);
                                result.setHasNext(false);
                                result.setTlv(false);

                                // Server IP is copied only when it is non-empty, and accCost only
                                // when it is positive. runMode is always set, and Bundle.getInt
                                // returns 0 when the key is missing.
                                if (extra != null) {
                                    String svrIp = extra.getString("svrIp");
                                    if (!TextUtils.isEmpty(svrIp))
                                        result.setSvrIp(svrIp);

                                    int accTime = extra.getInt("accCost");
                                    if (accTime > 0) {
                                        result.setAccCost(accTime);
                                    }

                                    result.setRunMode(extra.getInt("runMode"));
                                }

                                if (args.isMonitor()) {
                                    MonitorHelper.getInstance().monitorCmd(args.getCommand(), MonitorHelper.MonitorEvent.NET_SERVICE_KEY_CMD_RECV_CALLBACK);
                                }

                                WnsLogUtils.w(TAG, "END Transfer(F) => " + result);
                                callback.onRemoteCallback(result.toBundle());
                            } catch (RemoteException e) {
                                WnsLogUtils.e(TAG, "透传回调远端异常", e);
                            }
                        }
                    }

                    // Partial data for a multi-part reply. Each part is sent as a success with tlv
                    // set, and hasNext says whether more parts follow.
                    @Override
                    public void onDataSendProgress(long accountUIN, boolean hasMore, byte[] partBuffer) {
                        if (callback != null) {
                            try {
                                RemoteData.TransferResult result = new RemoteData.TransferResult();
                                result.setWnsCode(0);
                                result.setBizBuffer(partBuffer);
                                result.setBizCode(0);
                                result.setBizMsg(null);
                                result.setHasNext(hasMore);
                                result.setTlv(true);

                                WnsLogUtils.i(TAG, "END Transfer(V) => " + result);
                                callback.onRemoteCallback(result.toBundle());
                            } catch (RemoteException e) {
                                WnsLogUtils.e(TAG, "透传回调远端异常", e);
                            }
                        }
                    }

                    // Codes and the buffer are read from the QmfDownstream; the code argument is
                    // not used here.
                    @Override
                    public void onDataSendSuccess(long accountUIN, int code, Object downstream, boolean hasTlv, Bundle extra) {
                        if (callback != null) {
                            try {
                                QmfDownstream qmfDownstream = (QmfDownstream) downstream;
                                // A success with no downstream object is turned into a failure
                                // with wnsCode 539, taking the same path as above.
                                if (qmfDownstream == null) {
                                    this.onDataSendFailedWithBizCode(accountUIN, 539, 0, "Success But No Data !?", extra);
                                    return;
                                }

                                long packageSize = qmfDownstream.BusiBuff != null ? qmfDownstream.BusiBuff.length : 0;
                                // The size check only warns; delivery below goes on unchanged.
                                if (packageSize > MAX_RSP_BUSIBUFF_SIZE) {
                                    WnsLogUtils.w(TAG, "警告:业务回包过大，BusiBuff size=" + packageSize + ",uid=" + args.getUid() + ",cmd=" + args.getCommand() + ",sdk接受数据限制长度为512K字节。请联系你的后台同学，把回包减小（或分页）。详见文档：https://www.qcloud.com/document/product/276/3208 系统环境要求和限制");
                                }

                                // WnsErrorMsg becomes bizMsg, and the downstream Extra is attached
                                // as the result value.
                                RemoteData.TransferResult result = new RemoteData.TransferResult();
                                result.setWnsCode(qmfDownstream.WnsCode);
                                result.setBizBuffer(qmfDownstream.BusiBuff);
                                result.setBizCode(qmfDownstream.BizCode);
                                result.setBizMsg(qmfDownstream.WnsErrorMsg);
                                // Both flags follow hasTlv in this path.
                                result.setHasNext(hasTlv);
                                result.setTlv(hasTlv);
                                result.setValue(qmfDownstream.Extra);

                                if (extra != null) {
                                    String svrIp = extra.getString("svrIp");
                                    if (!TextUtils.isEmpty(svrIp))
                                        result.setSvrIp(svrIp);

                                    int accTime = extra.getInt("accCost");
                                    if (accTime > 0) {
                                        result.setAccCost(accTime);
                                    }

                                    result.setRunMode(extra.getInt("runMode"));
                                }

                                if (args.isMonitor()) {
                                    MonitorHelper.getInstance().monitorCmd(args.getCommand(), MonitorHelper.MonitorEvent.NET_SERVICE_KEY_CMD_RECV_CALLBACK);
                                }

                                WnsLogUtils.i(TAG, "END Transfer(S) => " + result + ",uid=" + args.getUid() + ",cmd=" + args.getCommand());
                                callback.onRemoteCallback(result.toBundle());
                            } catch (RemoteException e) {
                                WnsLogUtils.e(TAG, "透传回调远端异常", e);
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * 发送透传数据，结果转交给callback
     */
    public boolean sendTransferData(long accountUIN, RemoteData.TransferArgs args, final OnDataSendListener callback) {
        // Passes through to SessionManager.sendData and returns its boolean. The wrapper forwards
        // each event only when the given listener is non-null, so a null listener is allowed.
        return SessionManager.Instance().sendData(accountUIN, args, new OnDataSendListener() {
            @Override
            public void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String bizMsg, Bundle extra) {
                if (callback != null) {
                    callback.onDataSendFailedWithBizCode(uin, wnsCode, bizCode, bizMsg, extra);
                }
            }

            @Override
            public void onDataSendProgress(long uin, boolean hasMore, byte[] partBuffer) {
                if (callback != null) {
                    callback.onDataSendProgress(uin, hasMore, partBuffer);
                }
            }

            @Override
            public void onDataSendSuccess(long uin, int code, Object downstream, boolean hasTlv, Bundle extra) {
                if (callback != null) {
                    callback.onDataSendSuccess(uin, code, downstream, hasTlv, extra);
                }
            }
        });
    }

    /**
     * Stops bizInvoker first, so queued registrations and transfers are dropped before the session
     * is closed. IM and SIMPLE close through simpleLogOff; other types only log an error.
     */
    public void logout(final boolean tellServer) {
        bizInvoker.stop(); // 这里不再有消息处理，队列应该清空

        // 切断链接
        Const.BusinessType businessType = WnsGlobal.getClient().getBusiness();
        WnsLogUtils.i(TAG, "Logout of " + getAccountUin() + ", tellServer = " + tellServer + ", businessType="
                + businessType);
        // Throws after the invoker has already been stopped, so the servant cannot be used again
        // either way.
        if (businessType == null) {
            throw new RuntimeException("must set businessType");
        }
        switch (businessType) {
            case IM:
            case SIMPLE:
                SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
                break;
            default:
                WnsLogUtils.e(TAG, "unknown business type");
        }
    }

    /**
     * In the shown code this does the same as logout: it stops the invoker and then closes the
     * session through simpleLogOff for IM and SIMPLE.
     */
    public void reset(final boolean tellServer) {
        bizInvoker.stop(); // 这里不再有消息处理，队列应该清空

        // 切断链接
        Const.BusinessType businessType = WnsGlobal.getClient().getBusiness();
        WnsLogUtils.i(TAG, "Reset of " + getAccountUin() + ", tellServer = " + tellServer + ", businessType="
                + businessType);
        if (businessType == null) {
            throw new RuntimeException("must set businessType");
        }
        switch (businessType) {
            case IM:
            case SIMPLE:
                SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
                break;
            default:
                WnsLogUtils.e(TAG, "unknown business type");
        }

    }

    /**
     * Registration lifecycle kept in pushRegState; only Success allows heartbeat to send.
     */
    public enum PushRegState {
        NotDone, Doing, Success, Failed
    }

}
