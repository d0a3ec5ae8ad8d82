package com.tencent.wnsnetsdk.common.handles;

import org.json.JSONObject;

/**
 * One module of the platform request: adds its fields to the request and reads its part of the
 * reply.
 */
public interface IModuleHandler {
    String serviceId();

    void buildHttpReq(HttpCommonReq req);

    void onHttpRsp(JSONObject rspData);
}
