package com.tencent.wnsnetsdk.data.push;

import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;

/**
 * Handles one message of a business push whose tag it is registered under.
 */
public interface IPushSTMsg {

    interface HandlePushSTMsgCallback {
        void handledSucc();
    }

    boolean handleSTMsg(STMsg msg, Long uin);

    void handleSTMsgAsync(STMsg msg, Long uin, HandlePushSTMsgCallback callback);
}
