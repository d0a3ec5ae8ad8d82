/*
 * Adds fixed client identity to the dispatch request: platform code 1, the app id, the SDK and app
 * versions, and a flag word. The reply is ignored.
 */
package com.tencent.wnsnetsdk.common.handles;

import org.json.JSONObject;

// 状态模块
public class StateHandler implements IModuleHandler {
    public final static byte FLAG_USE_SCHEDULE = 1;
    public final static byte FLAG_USE_SETTING = 2;
    public String appVersion;
    public String sdkVersion;
    public int appId;
    public String uuid;
    public static final int PLATFORM_AND = 1;

    public StateHandler(int appId, String sdkVersion, String appVersion) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
    }

    @Override public String serviceId() {
        return "state";
    }

    @Override public void buildHttpReq(HttpCommonReq req) {
        req.addReqObject("platform", PLATFORM_AND);
        req.addReqObject("appId", appId);
        req.addReqObject("sdkVersion", sdkVersion);
        req.addReqObject("appVersion", appVersion);
        // The two flags combine to 1 | 2 = 3, with both bits set.
        req.addReqObject("flag", FLAG_USE_SCHEDULE | FLAG_USE_SETTING);
    }

    @Override public void onHttpRsp(JSONObject rspData) {

    }
}
