package com.tencent.wnsnetsdk.ipc;

import com.tencent.wnsnetsdk.data.PushData;

/**
 * The app's receiver of what the service sends with PUSH_ACTION: pushes ("push.type" 1) and
 * timers ("push.type" 3).
 */
public interface IPushClient {

    String PUSH_ACTION = "com.tencent.wnsnetsdk.action.PUSH";

    /**
     * The system restarted the receiving service without an intent.
     */
    void onRebornTime();

    boolean onPushReceived(PushData[] pushes, long uin);

    boolean onWnsTimer(String timerName, boolean repeat);
}
