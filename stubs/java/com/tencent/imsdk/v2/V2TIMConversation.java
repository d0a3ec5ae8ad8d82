// Stand-in for the IM SDK's V2TIMConversation (maker's SDK, not served): a c2c_<peer> conversation of one user.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;

    final String userID;
    int unreadCount;
    V2TIMMessage lastMessage;
    String draftText;
    long draftTimestamp;
    boolean pinned;
    long orderKey;

    V2TIMConversation(String userID) {
        this.userID = userID;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return null;
    }

    /**
     * Always the peer's user id here; the real SDK prefers the peer's remark or nickname.
     */
    public String getShowName() {
        return userID;
    }

    public String getFaceUrl() {
        return null;
    }

    public int getRecvOpt() {
        return 0;
    }

    public String getGroupType() {
        return null;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return new ArrayList<>();
    }

    public boolean isPinned() {
        return pinned;
    }
}
