/*
 * Takes server requests for client log upload, decoded as WnsCmdLogUploadReq, and passes them to
 * an optional listener. A request can arrive as a whole downstream packet through handlePush, or
 * as a tagged STMsg that BusinessPush routes to handleSTMsg under "wns.logupload".
 */
package com.tencent.wnsnetsdk.data.push;

import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.WupTool;

/**
 * Push下行用于与后台交互控制客户端上传日志
 */
public class LogUploadPush implements IPush, IPushSTMsg {
    public static final String TAG = LogUploadPush.class.getName();
    /**
     * Eager singleton that BusinessPush registers in its tag map.
     */
    public static LogUploadPush push = new LogUploadPush();
    public LogUploadPushListener mListener = null;

    public static LogUploadPush Instance() {
        return push;
    }

    public LogUploadPushListener getListener() {
        return mListener;
    }

    public void setListener(LogUploadPushListener listener) {
        this.mListener = listener;
    }

    /**
     * 接收并解析Push包
     *
     * @param stream Push下行包数据
     */
    @Override
    public boolean handlePush(QmfDownstream stream) {
        if (stream == null) {
            return false;
        }

        WnsCmdLogUploadReq pushReq = WupTool.decodeWup(WnsCmdLogUploadReq.class, stream.BusiBuff);
        if (pushReq == null) {
            WnsLogUtils.e(TAG, "WnsCmdLogUploadReq == null");
            return false;
        }
        // The log-control ack is sent once decoding succeeds, before the listener and whether or
        // not a listener is set.
        SessionManager.Instance().rspLogCtrl(stream.Uin);

        if (mListener != null) {
            mListener.notifyListener(stream.Uin, pushReq);
        }

        // Returns false even after a successful decode and ack.
        return false;
    }

    @Override
    public void handlePushAsync(QmfDownstream stream, HandlePushCallback callback) {
    }


    @Override
    public boolean handleSTMsg(STMsg stMsg, Long uin) {
        WnsLogUtils.d(TAG, "handleSTMsg upload log.");
        if (null == stMsg) {
            return false;
        }

        // Only the message's Data bytes are decoded. No rspLogCtrl ack is sent on this path.
        WnsCmdLogUploadReq pushReq = WupTool.decodeWup(WnsCmdLogUploadReq.class, stMsg.Data);
        if (pushReq == null) {
            WnsLogUtils.e(TAG, "WnsCmdLogUploadReq == null");
            return false;
        }

        if (mListener != null) {
            mListener.notifyListener(uin, pushReq);
        }

        // true means decoded, even when no listener is set.
        return true;
    }

    @Override
    public void handleSTMsgAsync(STMsg stMsg, Long uin, HandlePushSTMsgCallback callback) {

    }
}
