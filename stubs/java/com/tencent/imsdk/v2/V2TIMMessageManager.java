// Stand-in for the IM SDK's V2TIMMessageManager (maker's SDK, not served): creates, sends, stores and finds
// the logged-in user's messages on the in-process LocalImServer.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final V2TIMManager client;
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager(V2TIMManager client) {
        this.client = client;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        m.customElem = new V2TIMCustomElem(data);
        return m;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage m = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        m.imageElem = new V2TIMImageElem(imagePath);
        return m;
    }

    /**
     * Stores the message for the sender and, unless onlineUserOnly finds the receiver offline, for the
     * receiver, whose listeners get it at once when logged in. Returns the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // Messages never leave the process here. They go into LocalImServer's per-user lists and
        // reach a peer only if that peer is logged in on a V2TIMManager in this same process,
        // unlike the SDK, which sends them through its cloud service.
        String me = client.loginUser;
        // groupID is ignored in this stub, so a group message with an empty receiver fails here,
        // whereas the SDK sends to the group when groupID is set.
        if (me == null || message == null || receiver == null || receiver.isEmpty()
                || (message.textElem != null && message.textElem.getText() == null)) {
            if (message != null) message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return message == null ? null : message.msgID;
        }
        if (message.imageElem != null) {
            if (!message.imageElem.upload()) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                LocalImServer.fail(callback, LocalImServer.ERR_IO);
                return message.msgID;
            }
            // Progress is reported once here, at 100 after the upload, rather than step by step as
            // the SDK reports it.
            if (callback != null) LocalImServer.post(() -> callback.onProgress(100));
        }
        V2TIMMessage copy;
        V2TIMManager peerClient;
        synchronized (LocalImServer.class) {
            message.sender = me;
            message.userID = receiver;
            message.isSelf = true;
            message.isRead = true;
            message.priority = priority;
            // The push info is only kept on the message, and no offline push is sent here.
            message.offlinePushInfo = offlinePushInfo;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            store(me, message);
            peerClient = LocalImServer.online.get(receiver);
            copy = null;
            if (peerClient != null || !onlineUserOnly) {
                copy = message.copyFor(me);
                store(receiver, copy);
            }
        }
        LocalImServer.ok(callback, message);
        if (copy != null && peerClient != null) {
            V2TIMMessage delivered = copy;
            for (V2TIMAdvancedMsgListener l : peerClient.messageManager.listeners) {
                LocalImServer.post(() -> l.onRecvNewMessage(delivered));
            }
        }
        return message.msgID;
    }

    private static void store(String owner, V2TIMMessage m) {
        LocalImServer.User u = LocalImServer.user(owner);
        m.seq = ++u.nextSeq;
        u.messages.add(m);
        LocalImServer.touch(owner, m);
    }

    /** Up to count messages with userID, newest first, older than lastMsg when it is given. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = client.loginUser;
        if (me == null || userID == null || count <= 0) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        List<V2TIMMessage> out = new ArrayList<>();
        synchronized (LocalImServer.class) {
            List<V2TIMMessage> all = LocalImServer.user(me).messages;
            long anchor = lastMsg == null ? Long.MAX_VALUE : lastMsg.seq;
            for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
                V2TIMMessage m = all.get(i);
                if (m.seq < anchor && userID.equals(m.userID)) out.add(m);
            }
        }
        LocalImServer.ok(callback, out);
    }

    /** The stored messages with these ids, in the order of the ids. */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = client.loginUser;
        if (me == null || messageIDList == null) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        List<V2TIMMessage> out = new ArrayList<>();
        synchronized (LocalImServer.class) {
            for (String id : messageIDList) {
                for (V2TIMMessage m : LocalImServer.user(me).messages) {
                    if (m.msgID.equals(id)) out.add(m);
                }
            }
        }
        LocalImServer.ok(callback, out);
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        String me = client.loginUser;
        if (me == null || message == null) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        synchronized (LocalImServer.class) {
            LocalImServer.User u = LocalImServer.user(me);
            V2TIMMessage found = null;
            for (V2TIMMessage m : u.messages) {
                if (m.msgID.equals(message.msgID)) found = m;
            }
            if (found == null) {
                LocalImServer.fail(callback, LocalImServer.ERR_NOT_FOUND);
                return;
            }
            u.messages.remove(found);
            found.status = V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED;
            V2TIMConversation c = u.conversations.get(found.userID);
            if (c != null && c.lastMessage == found) {
                c.lastMessage = null;
                for (V2TIMMessage m : u.messages) {
                    if (found.userID.equals(m.userID)) c.lastMessage = m;
                }
                LocalImServer.conversationEvent(me, c, false);
            }
        }
        LocalImServer.ok(callback);
    }

    /** Clears the unread count with userID and marks the peer's copies of my messages as read by the peer. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = client.loginUser;
        if (me == null || userID == null) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        synchronized (LocalImServer.class) {
            for (V2TIMMessage m : LocalImServer.user(me).messages) {
                if (userID.equals(m.userID) && !m.isSelf) m.isRead = true;
            }
            // The peer's copies are flagged as read directly, and no read-receipt callback reaches
            // the peer's listeners, unlike the SDK's onRecvC2CReadReceipt.
            for (V2TIMMessage m : LocalImServer.user(userID).messages) {
                if (me.equals(m.userID) && m.isSelf) m.isPeerRead = true;
            }
            V2TIMConversation c = LocalImServer.user(me).conversations.get(userID);
            if (c != null && c.unreadCount != 0) {
                c.unreadCount = 0;
                LocalImServer.conversationEvent(me, c, false);
            }
        }
        LocalImServer.ok(callback);
    }

    /** Stores a message in the conversation with userID as sent by sender, without delivering it. */
    public void insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        String me = client.loginUser;
        if (me == null || msg == null || userID == null || userID.isEmpty() || sender == null || sender.isEmpty()) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        synchronized (LocalImServer.class) {
            msg.userID = userID;
            msg.sender = sender;
            msg.isSelf = sender.equals(me);
            msg.isRead = true;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            store(me, msg);
        }
        LocalImServer.ok(callback, msg);
    }
}
