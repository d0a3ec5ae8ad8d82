package com.tencent.wnsnetsdk.ipc;

import android.content.Intent;

import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * Helpers for the pushes the service hands to the app.
 */
public class PushUtil {

    public static final String TAG = "PushUtil";

    /**
     * Bit 1 of a push's flag marks a push meant for every user (bit 0 turns deduplication off).
     */
    public static final byte FLAG_BROADCAST = 0x2;

    public static boolean isBroadcastPush(PushData data) {
        return data != null && (data.getFlag() & FLAG_BROADCAST) != 0;
    }

    /**
     * Hands the intent's pushes or timer to client, off the calling thread. A null intent is the
     * system restarting the service.
     */
    public static void asyncProcessPushIntent(final IPushClient client, final Intent intent) {
        HandlerThreadEx.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent == null) {
                        client.onRebornTime();
                        return;
                    }
                    int type = intent.getIntExtra("push.type", 0);
                    if (type == 1) {
                        client.onPushReceived(PushData.fromIntent(intent), intent.getLongExtra("uin", 0));
                    } else if (type == 3) {
                        client.onWnsTimer(intent.getStringExtra("push.data"), intent.getBooleanExtra("push.expired", false));
                    } else {
                        WnsLogUtils.w(TAG, "unknown push type " + type);
                    }
                } catch (Exception e) {
                    WnsLogUtils.e(TAG, "push intent failed", e);
                }
            }
        });
    }
}
