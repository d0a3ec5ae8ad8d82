/*
 * Supplies the schedule part of the shared dispatch request and stores the schedule reply.
 * buildHttpReq sends the configured domains and the schedule codes ScheManager holds for the
 * current network. onHttpRsp saves a successful scheduleRsp to ScheInfoDB and loads it into
 * ScheManager, both under the same network key.
 */
package com.tencent.wnsnetsdk.common.handles;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.account.ScheInfoDB;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.sche.ScheManager;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 调度模块
public class ScheHandler implements IModuleHandler {
    public static final String TAG = "ScheHandler";
    public static final int CODE_SCHE_SUCC = 0;
    public static final int CODE_SCHE_USE_ORIGIN_CONFIG = 1; // 直接用本地配置

    public List<String> scheDomain = null;
    public int appId = 0;

    public ScheHandler(int appId, List<String> scheDomain) {
        this.appId = appId;
        this.scheDomain = scheDomain;
    }

    @Override public String serviceId() {
        return "scheduler";
    }


    @Override public void buildHttpReq(HttpCommonReq req) {
        if (scheDomain != null && !scheDomain.isEmpty()) {
            JSONArray js_array = new JSONArray();
            for (int i = 0; i < scheDomain.size(); i++) {
                js_array.put(scheDomain.get(i));
            }
            if (js_array.length() > 0) {
                req.addReqObject("appRelaDomains", js_array);
            }
        }
        String codes = "";
        try {
            // A JSONException leaves codes empty, so the field is left out of the request.
            codes = ScheManager.getInstance().obtainCurrentSchUnits(ApnInfo.getDbApnName());
        } catch (JSONException e) {
        }
        if (!TextUtils.isEmpty(codes)) {
            req.addReqObject("accScheduleCodes", codes);
        }
    }

    @Override public void onHttpRsp(JSONObject rspData) {
        try {
            String jsonStr = rspData.optString("scheduleRsp");
            // Excludes a missing field, which gives an empty string, and a JSON null, which
            // optString returns as the text "null".
            if ((!TextUtils.isEmpty(jsonStr)) && (!jsonStr.equals("null"))) {

                JSONObject json = rspData.optJSONObject("scheduleRsp");
                // A missing result counts as 1, the keep-local-config code, so nothing is stored.
                int retCode = json.optInt("result", 1);

                // 请求成功
                if (retCode == CODE_SCHE_SUCC) {
                    String clientIp = json.optString("clientIp", "");
                    String network = ApnInfo.getDbApnName();
                    // Networks without a usable name are keyed by client address: with network
                    // "ssid_unknown" and clientIp X, the key becomes "ip_prefix_X", so each
                    // address keeps its own cached schedule.
                    if (!TextUtils.isEmpty(clientIp) && (network
                            .startsWith("ip_prefix_") || network
                            .equals("ssid_unknown"))) {
                        network = "ip_prefix_" + clientIp;
                    }
                    WnsLogUtils.d(TAG, "update sche info..when clientIp:" + clientIp
                            + " currentApn:" + network + " appId:" + appId);
                    // The raw response text is stored both on disk and in memory under the same
                    // key.
                    ScheInfoDB.saveScheInfo(network, appId, jsonStr.getBytes());
                    ScheManager.getInstance().updateScheInfo(network, jsonStr);

                } else {
                    WnsLogUtils.d(TAG, "retCode:" + retCode + " just abandon scheInfo..");
                }
            }
        } catch (Throwable e) {
            // Any failure is swallowed, so an error here does not stop the other handlers in
            // decodeResponse's loop.
            e.printStackTrace();
        }
    }

}
