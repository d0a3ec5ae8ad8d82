// Stand-in for the IM SDK's V2TIMMessage (maker's SDK, not served): a message as the in-process server stores it.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;

    String msgID;
    long timestamp;
    String sender;
    String userID;
    int status = V2TIM_MSG_STATUS_SENDING;
    int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    boolean isSelf;
    boolean isRead;
    boolean isPeerRead;
    int priority;
    long seq;
    long random;
    V2TIMOfflinePushInfo offlinePushInfo;

    V2TIMMessage(int elemType) {
        this.elemType = elemType;
        this.msgID = LocalImServer.newMessageID();
        this.random = LocalImServer.RANDOM.nextInt() & 0xffffffffL;
    }

    /** The receiver's copy of a sent message. */
    V2TIMMessage copyFor(String peer) {
        V2TIMMessage m = new V2TIMMessage(elemType);
        m.msgID = msgID;
        m.timestamp = timestamp;
        m.sender = sender;
        m.userID = peer;
        m.status = status;
        m.textElem = textElem;
        m.customElem = customElem;
        m.imageElem = imageElem == null ? null : imageElem.received();
        m.priority = priority;
        m.random = random;
        m.offlinePushInfo = offlinePushInfo;
        return m;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    /**
     * Fixed null here, as are the friend remark, face URL and name card; the real SDK fills these
     * from the sender's profile.
     */
    public String getNickName() {
        return null;
    }

    public String getFriendRemark() {
        return null;
    }

    public String getFaceUrl() {
        return null;
    }

    public String getNameCard() {
        return null;
    }

    public String getUserID() {
        return userID;
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isPeerRead() {
        return isPeerRead;
    }

    public int getPriority() {
        return priority;
    }

    public long getSeq() {
        return seq;
    }

    public long getRandom() {
        return random;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
