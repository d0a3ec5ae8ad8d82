package com.tencent.wnsnetsdk.report.common.event;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.Map;

/**
 * Hands a report event to the app's analytics SDK (Beacon), under the event name with its params.
 */
public class UserActionWrapper {
    public static final String TAG = "UserActionWrapper";

    public static boolean onUserAction(String eventName, boolean isSuccess, Map<String, String> params,
                                       boolean isRealTime, boolean isImmediately, long extra) {
        WnsLogUtils.d(TAG, "event " + eventName + " success=" + isSuccess + " " + params);
        return BeaconReport.getInstance().report(BeaconEvent.builder().withCode(eventName).withParams(params).build());
    }
}
