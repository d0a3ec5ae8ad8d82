/*
 * Collects key/value pairs into one JSONObject and serializes it as UTF-8 JSON text for the
 * platform request body.
 */
package com.tencent.wnsnetsdk.common.handles;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The platform request's JSON body, filled by the module handlers.
 */
public class HttpCommonReq {
    public final JSONObject reqObject = new JSONObject();

    public void addReqObject(String key, Object value) {
        try {
            // A JSONException, for example from a non-finite double, is only logged, so that key
            // is left out of the body.
            reqObject.put(key, value);
        } catch (JSONException e) {
            WnsLogUtils.e("HttpCommonReq", "addReqObject " + key, e);
        }
    }

    public byte[] toRequestData() {
        return reqObject.toString().getBytes(StandardCharsets.UTF_8);
    }
}
