// Stand-in for the IM SDK's V2TIMAdvancedMsgListener (maker's SDK, not served).
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    public void onRecvMessageRevoked(String msgID) {
    }
}
