package com.tencent.wnsnetsdk.report.common.event;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.Map;

/**
 * Hands a report event to the analytics SDK; with none in this app, the event goes to the log.
 */
public class UserActionWrapper {
    public static final String TAG = "UserActionWrapper";

    public static boolean onUserAction(String eventName, boolean isSuccess, Map<String, String> params,
                                       boolean isRealTime, boolean isImmediately, long extra) {
        WnsLogUtils.d(TAG, "event " + eventName + " success=" + isSuccess + " " + params);
        return true;
    }
}
