/*
 * Forwards push-state notifications as event 15 through WnsNotify, packing uid, anonymity flag,
 * WNS code, business code and push scene into a map under fixed string keys. One shared instance
 * is exposed through getInstance, and clearPushNotifyState does nothing.
 */
package com.tencent.wnsnetsdk.push;

import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.WnsNotify;

import java.util.HashMap;
import java.util.Map;

public class PushNotifyManager {

    public static final String TAG = "PushNotifyManager";

    public PushNotifyManager() {
        //nothing to do
    }

    public static final PushNotifyManager instance = new PushNotifyManager();

    public void clearPushNotifyState() {
    }

    public static final PushNotifyManager getInstance() {
        return instance;
    }

    public void notifyPushWithMessager(String uid, boolean isAnony, int wnsCode, int bizCode, int pushScene) {

        WnsLogUtils.d(TAG, "notifyPush:uid:" + uid + " isAnony:" + isAnony + " wnsCode:" + wnsCode + " bizCode:" + bizCode + " pushScene:" + pushScene);

        Map<String, Object> content = new HashMap<>();
        content.put("key_push_args_uid", uid);
        content.put("key_push_args_is_anony", isAnony);
        content.put("key_push_args_wns_code", wnsCode);
        content.put("key_push_args_biz_code", bizCode);
        content.put("key_push_args_scene", pushScene);
        // A false return from sendEvent is only logged; the notification is not retried and the
        // caller is not told.
        if (!WnsNotify.sendEvent(15, 0, content)) {
            WnsLogUtils.d(TAG, "Error to notifyPushState");
        }
    }
}
