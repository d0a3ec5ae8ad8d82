/*
 * Builds the push-registration request for a user number. The constructor gathers the device id,
 * push switch, push flag, vendor push ids and a remapped scene into fields. getBusiData packs
 * those fields into a WnsCmdPushRegisterReq through WupTool. The two result handlers report back
 * through mCallback. On success, the UID returned by the server is stored as the cached device id,
 * which later constructions read whenever the caller supplies no device id.
 */
package com.tencent.wnsnetsdk.data.protocol;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.data.CacheDataManager;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.WupTool;

import java.util.Arrays;

/*
 * 推送注册请求。
 * */
public class PushRegisterRequest extends Request {
    public static final String TAG = "PushRegisterRequest";

    public boolean onoff = true;
    public int pushFlag = 1;

    public byte[] UID = null;
    public short scene = 0;
    public String xiaomiId = "";
    public String huaweiId = "";
    public String oppoId = "";
    public String vivoId = "";

    public PushRegisterRequest(long uin, RemoteData.PushRegArgs regArgs) {
        super(uin);
        // 匿名uin使用匿名注册命令。
        setCommand((uin == 999L ? "wns.anony.register" : "wns.push.register"));

        String deviceId = regArgs.getDeviceId();
        // When the caller gives no device id, the one cached for this uin is used; requestSuccess
        // stores the server's UID in that same cache entry.
        deviceId = (deviceId == null?  CacheDataManager.getCacheData(uin,
                CacheDataManager.DEVICE_ID) : deviceId);
        // getBytes uses the platform default charset; getBusiData sends these bytes both raw and
        // converted back to an ASCII string.
        UID = deviceId.getBytes();
        onoff = regArgs.getPushEnable();
        pushFlag = regArgs.getPushFlag();
        // Vendor ids the caller leaves null keep their empty-string defaults, so null is never
        // encoded for them.
        if (regArgs.getXiaomiId() != null) {
            xiaomiId = regArgs.getXiaomiId();
        }
        if (regArgs.getHuaweiId() != null) {
            huaweiId = regArgs.getHuaweiId();
        }
        if (regArgs.getOppoId() != null) {
            oppoId = regArgs.getOppoId();
        }
        if (regArgs.getVivoId() != null) {
            vivoId = regArgs.getVivoId();
        }

        // The caller's scene numbers are reversed into wire values: 4 gives 1, 3 gives 2, 1 or 2
        // give 3, and anything else, such as 0 or 5, gives 0.
        switch (regArgs.getScene()) {
            case 1:
            case 2:
                scene = 3;
                break;
            case 3:
                scene = 2;
                break;
            case 4:
                scene = 1;
                break;
            default:
                scene = 0;
                break;

        }
    }

    @Override
    public byte[] getBusiData() {
        WnsLogUtils.i(TAG, String.format("[Session No:%d] ", Integer.valueOf(mSessionNO))
                + String.format("[S:%d] ", Integer.valueOf(getSeqNo())) + "PUSH-REGISTER buildBusiData,anonyId="
                + getAnonymousId()+",xiaomiId="+xiaomiId+",huaweiId="+huaweiId+",vivoId="+vivoId+" ,oppoId,="+oppoId);

        // Fields this request does not hold go out as null, false, zero or empty strings.
        byte[] oRtn = WupTool.encodeWup(new WnsCmdPushRegisterReq(UID, null, onoff, false, (short)0,
                (short)0, Convert.bytesToASCIIString(UID), pushFlag, "", scene,
                "", xiaomiId, huaweiId, oppoId, vivoId));

        //上行数据不能为空
        if (oRtn.length == 0) {
            // An empty encoding is replaced by a single space byte, so the body always has at
            // least one byte.
            oRtn = " ".getBytes();
        }
        return  oRtn;
    }

    public short getScene() {
        return scene;
    }

    /**
     * This setter skips the remapping done in the constructor, so the value given here is encoded
     * unchanged.
     */
    public void setScene(short scene) {
        this.scene = scene;
    }

    @Override
    public void requestFailedWithBizCode(int wnsCode, int bizCode, String errorMsg) {
        WnsLogUtils.e(TAG, String.format("[Session No:%d] ", Integer.valueOf(mSessionNO))
                + String.format("[S:%d] ", Integer.valueOf(getSeqNo()))
                + "PUSH-REGISTER Request Failed wnsCode = " + wnsCode + " bizCode = " + bizCode);
        // Without a callback, the failure is only logged.
        if (mCallback != null) {
            mCallback.onDataSendFailedWithBizCode(getResponseUin(), wnsCode, bizCode, errorMsg, null);
        }
    }

    @Override
    public void requestSuccess(QmfDownstream result) {
        // A null result is dropped without notifying the callback.
        if (result == null) {
            return;
        }
        byte[] busibuff = result.BusiBuff;
        WnsCmdPushRegisterRsp resTem;
        if (busibuff != null && busibuff.length > 0) {
            resTem = WupTool.decodeWup(WnsCmdPushRegisterRsp.class, busibuff);

            // A failed decode also returns without any callback.
            if (resTem == null) {
                WnsLogUtils.e(TAG, "WnsCmdPushRegisterRsp null");
                return;
            }

            if (resTem.UID != null) {
                WnsLogUtils.i(TAG, "Succ UID of " + getResponseUin() + " Update & Saved" + " => " + Arrays.toString(resTem.UID));
                // The UID bytes are turned into a string with the default charset and saved as
                // this uin's device id for later requests.
                CacheDataManager.setCacheData(getResponseUin(), new String(resTem.UID), CacheDataManager.DEVICE_ID);
            }

            if (mCallback != null) {
                mCallback.onDataSendSuccess(getResponseUin(), result.BizCode, resTem.UID, false, null);
            }
        } else {
            // A missing or empty body still counts as success, and the callback receives null
            // data.
            if (mCallback != null) {
                mCallback.onDataSendSuccess(getResponseUin(), result.BizCode, null, false, null);
            }
        }
    }
}
