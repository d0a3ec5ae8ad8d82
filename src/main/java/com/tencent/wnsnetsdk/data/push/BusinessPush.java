/*
 * Decides which downstream push messages reach the business listener, then acknowledges the
 * server. handlePush decodes the packet body into a Push message and walks its STMsg list. A
 * message whose MsgTag matches a handler in pushSTMsgMap is consumed by that handler. Every other
 * message is checked against the stored last push time from PushFilter, and the ones judged new
 * are passed in one batch to mListener. Counts are reported to AccessCollector, and the stored
 * push time advances and an ack is sent unless the listener rejected a batch.
 */
package com.tencent.wnsnetsdk.data.push;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.data.protocol.PushResponseAck;
import com.tencent.wnsnetsdk.jce.PUSHAPI.Push;
import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.WupTool;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessPush implements IPush {
    public static final String TAG = "BusinessPush";
    /**
     * Eager shared instance returned by Instance(); the constructor is public, so any other
     * instance gets its own handler map.
     */
    public static BusinessPush push = new BusinessPush();
    /**
     * Appended to the uin to form the PushFilter push-time key, e.g. uin 12345 gives
     * "12345WnsShare".
     */
    public static String WNS_SHARE = "WnsShare";
    public BusinessPushListener mListener = null;
    /**
     * Keyed by STMsg.MsgTag. Messages consumed by a handler here are not counted, not deduplicated
     * and not passed to mListener.
     */
    public ConcurrentHashMap<String, IPushSTMsg> pushSTMsgMap = null;

    public BusinessPush() {
        this.pushSTMsgMap = new ConcurrentHashMap<>();
        // WNS原生支持的push服务放入pushSTMsgMap中
        this.pushSTMsgMap.put("wns.logupload", LogUploadPush.Instance());
    }

    public static BusinessPush Instance() {
        return push;
    }

    // 处理下行push的逻辑
    @Override
    public synchronized boolean handlePush(QmfDownstream stream) {
        try {
            if (null == stream) {
                WnsLogUtils.i(TAG, "Push's content is null");
                // Failure result codes mark the stage that failed: 607 null stream, 608 missing
                // body, 609 undecodable body, 610 no listener.
                reportPushFail(0L, 607);
                return false;
            } else {
                if (null == stream.BusiBuff) {
                    reportPushFail(stream.Uin, 608);
                    return false;
                }

                Push message = WupTool.decodeWup(Push.class, stream.BusiBuff);
                if (null == message) {
                    reportPushFail(stream.Uin, 609);
                    WnsLogUtils.e(TAG, "Push null");
                    return false;
                }

                // Last acknowledged push time for this uin. A message whose AddTime is at or below
                // it is treated as a duplicate, unless bit 0 of its flag is set.
                long ptime = PushFilter.getInstance().getPushTime(stream.Uin + WNS_SHARE);
                WnsLogUtils.i(TAG, "oldPushTime=" + ptime);
                if (null != mListener) {
                    ArrayList<STMsg> vecTemp = new ArrayList<STMsg>();
                    boolean ignore = false;
                    boolean pushRes = true; // true表示只收到内部处理的push或重复push，无需通知监听者
                    int duplicatePush = 0;
                    int realCount = 0;
                    // Example: stored time 1000, with messages AddTime 900 and 1200 (flag 0). 900
                    // becomes a duplicate, 1200 is delivered, giving duplicatePush=1 and
                    // realCount=1.
                    for (STMsg m : message.vecMsg) {
                        if (!TextUtils.isEmpty(m.MsgTag)) {
                            WnsLogUtils.i(TAG, "recv push with tag " + m.MsgTag);
                            IPushSTMsg handler = pushSTMsgMap.get(m.MsgTag);
                            if (null != handler) {
                                handler.handleSTMsg(m, stream.Uin);
                                continue;
                            }
                        }
                        // Bit 0 of the flag turns off deduplication: the message is delivered
                        // whatever its AddTime, and its time is not written to the PushFilter
                        // cache.
                        int flag = m.getFlag();
                        if ((flag & 1) != 0) {
                            ignore = true;
                        } else {
                            ignore = false;
                        }

                        WnsLogUtils.i(TAG, "push AddTime = " + m.AddTime + ", ignoreDeduplication = " + ignore);
                        final long uin = stream.Uin;
                        final long addtime = m.AddTime;
                        if (!ignore) {
                            // The duplicate decision rests on ptime alone. The background task
                            // only records the time in the per-uin cache and reports the first
                            // time it is added there; it never changes what gets delivered.
                            if (ptime >= m.AddTime) {
                                WnsThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean exist = PushFilter.getInstance().pushExist(uin, addtime);
                                        if (!exist) {
                                            WnsLogUtils.i(TAG, "new filter hit,addtime=" + addtime);
                                            PushFilter.getInstance().addPush(uin, addtime);
                                            AccessCollector.getInstance().reportForce("wns.push.newfilter", uin, 0, 0);
                                        }
                                    }
                                });

                                duplicatePush++;
                                continue;
                            }
                        }

                        realCount++;
                        vecTemp.add(m);
                        // The time is cached off this thread, so PushFilter file writes do not run
                        // under this method's lock.
                        if (!ignore) {
                            WnsThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    PushFilter.getInstance().addPush(uin, addtime);
                                }
                            });

                        }
                        // A message reached the listener batch, so notifyListener's return value
                        // now decides whether the ack is sent.
                        pushRes = false;
                    }

                    WnsLogUtils.i(TAG, "duplicate push count = " + duplicatePush + ", real push count=" + realCount);
                    reportPush(duplicatePush, realCount, stream.Uin);

                    // The ack is withheld only when the batch was non-empty and the listener
                    // returned false. If every message was tagged or a duplicate, the ack goes out
                    // without calling the listener.
                    if (!pushRes && !mListener.notifyListener(stream.Uin, vecTemp, (byte) 0)) {
                        WnsLogUtils.i(TAG, "did not send ack,onlyInternalPush=" + pushRes);
                    } else {
                        // ignore holds the flag result of the last message that reached the flag
                        // check, or false if none did. So that message alone decides whether the
                        // stored push time advances to message.ptime.
                        if (!ignore) {
                            WnsLogUtils.i(TAG, "update pushTime " + message.ptime + ", and acking svr");
                            PushFilter.getInstance().setPushTime(stream.Uin + WNS_SHARE, message.ptime);
                        }
                        // The ack echoes the server's ptime and Mark from the decoded Push.
                        SessionManager.Instance().rspPush(stream.Uin, new PushResponseAck.PushRspData(message.ptime, message.Mark));
                    }
                } else {
                    WnsLogUtils.i(TAG, "no push listener!");
                    reportPushFail(stream.Uin, 610);
                }
            }

        } catch (Exception ex) {
            WnsLogUtils.e(TAG, "handlePush fail", ex);
        }
        // Every path returns false, including full delivery and caught exceptions.
        return false;
    }

    /**
     * Sends one "wns.push.count" statistic per message: result code 1 for each duplicate and 0 for
     * each delivered one. Each is force-delivered on its own, with a flush at the end.
     */
    private void reportPush(int duplicate, int real, long uin) {
        for (int i = 0; i < duplicate; i++) {
            Statistic t = AccessCollector.getInstance().create();
            t.setValue(Statistic.ToUIN, uin);
            t.setValue(Statistic.CommandId, "wns.push.count");
            t.setValue(Statistic.TimeCost, 0);
            t.setValue(Statistic.ResultCode_i, 1);
            AccessCollector.getInstance().collect(t);
            AccessCollector.getInstance().forceDeliver();
        }

        for (int j = 0; j < real; j++) {
            Statistic t = AccessCollector.getInstance().create();
            t.setValue(Statistic.ToUIN, uin);
            t.setValue(Statistic.CommandId, "wns.push.count");
            t.setValue(Statistic.TimeCost, 0);
            t.setValue(Statistic.ResultCode_i, 0);
            AccessCollector.getInstance().collect(t);
            AccessCollector.getInstance().forceDeliver();
        }
        AccessCollector.getInstance().flush();
    }

    @Override
    public void handlePushAsync(QmfDownstream stream, HandlePushCallback callback) {
    }

    private void reportPushFail(long uin, int result) {
        AccessCollector.getInstance().reportForce("wns.push.fail", uin, result, 0);
    }

    public BusinessPushListener getListener() {
        return mListener;
    }

    public void setListener(BusinessPushListener listener) {
        this.mListener = listener;
    }
}
