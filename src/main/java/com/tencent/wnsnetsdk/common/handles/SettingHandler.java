/*
 * Sends the current settings version with the dispatch request and applies the settings reply.
 * onHttpRsp reads settingRsp.code: 0 replaces the in-memory settings, saves them and sends event
 * 16 with code 0. -1 clears memory, saves an empty string and sends the same event with -1. Any
 * other value keeps the current settings.
 */
package com.tencent.wnsnetsdk.common.handles;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.common.setting.SettingDB;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.WnsNotify;

import org.json.JSONObject;

// 获取setting模块,http平台回调中，会根据返回结果，1. 更新配置(0)2.清除客户端配置(-1)3. 用原来的配置(其他)
public class SettingHandler implements IModuleHandler {
    public static final String TAG = "SettingHandler";
    public static final int CODE_SETTING_SUCC = 0;
    public static final int CODE_SETTING_CLEARCLIENT = -1;
    public static final int CODE_SETTING_USE_ORIGIN_CONFIG = 1; // 直接用本地配置

    @Override
    public String serviceId() {
        return "settings";
    }

    @Override
    public void buildHttpReq(HttpCommonReq req) {
        req.addReqObject("confVersion", SettingManager.getInstance().getVersion());
    }


    @Override
    public void onHttpRsp(JSONObject rspData) {
        try {
            // 更新client配置
            String jsonStr = rspData.optString("settingRsp");
            if ((!TextUtils.isEmpty(jsonStr)) && (!jsonStr.equals("null"))) {

                WnsLogUtils.d(TAG, "onHttpRsp jsonStr:" + jsonStr);
                JSONObject json = rspData.optJSONObject("settingRsp");
                // A missing code defaults to 1, so the local settings stay as they are.
                int retCode = json.optInt("code", 1);

                // 请求成功
                if (retCode == CODE_SETTING_SUCC) {
                    WnsLogUtils.d(TAG, "update setting..");
                    // Memory is updated first, then the same text is saved and listeners are
                    // notified.
                    SettingManager.getInstance().update(jsonStr);
                    SettingDB.saveSetting(jsonStr);
                    WnsNotify.sendEvent(16, CODE_SETTING_SUCC, jsonStr);
                } else if (retCode == CODE_SETTING_CLEARCLIENT) {
                    WnsLogUtils.d(TAG, "clear client setting..");
                    SettingManager.getInstance().clear();
                    SettingDB.saveSetting("");
                    WnsNotify.sendEvent(16, CODE_SETTING_CLEARCLIENT, "");
                } else {
                    WnsLogUtils.d(TAG, "retCode:" + retCode + " just abandon setting..");
                }
            }
        } catch (Throwable e) {
            // Exceptions are swallowed so the remaining handlers still receive the reply.
            e.printStackTrace();
        }
    }

}
