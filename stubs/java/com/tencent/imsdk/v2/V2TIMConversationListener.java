// Stand-in for the IM SDK's V2TIMConversationListener (maker's SDK, not served).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onSyncServerStart() {
    }

    public void onSyncServerFinish() {
    }

    public void onSyncServerFailed() {
    }

    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
