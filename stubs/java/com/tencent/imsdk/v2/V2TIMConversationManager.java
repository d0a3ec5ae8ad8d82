// Stand-in for the IM SDK's V2TIMConversationManager (maker's SDK, not served): the logged-in user's
// c2c_<peer> conversations on the in-process LocalImServer.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class V2TIMConversationManager {
    private final V2TIMManager client;
    volatile V2TIMConversationListener listener;

    V2TIMConversationManager(V2TIMManager client) {
        this.client = client;
    }

    public void setConversationListener(V2TIMConversationListener listener) {
        this.listener = listener;
    }

    /** Pinned first, then the latest active; a page of count from the index nextSeq. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = client.loginUser;
        if (me == null || nextSeq < 0 || count <= 0) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return;
        }
        List<V2TIMConversation> all;
        synchronized (LocalImServer.class) {
            all = new ArrayList<>(LocalImServer.user(me).conversations.values());
        }
        all.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
        // nextSeq is read as a plain list index, and the end index of the page is returned as the
        // next one; in the real SDK it is an opaque cursor, where the first call passes 0 and
        // later calls pass the value it returned.
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        LocalImServer.ok(callback, new V2TIMConversationResult(to, to == all.size(), new ArrayList<>(all.subList(from, to))));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMConversation c = find(conversationID, callback);
        if (c != null) LocalImServer.ok(callback, c);
    }

    /** Drops the conversation and its messages. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMConversation c = find(conversationID, callback);
        if (c == null) return;
        synchronized (LocalImServer.class) {
            LocalImServer.User u = LocalImServer.user(client.loginUser);
            u.conversations.remove(c.userID);
            for (Iterator<V2TIMMessage> it = u.messages.iterator(); it.hasNext(); ) {
                if (c.userID.equals(it.next().userID)) it.remove();
            }
        }
        LocalImServer.ok(callback);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMConversation c = find(conversationID, callback);
        if (c == null) return;
        synchronized (LocalImServer.class) {
            c.pinned = isPinned;
            LocalImServer.conversationEvent(client.loginUser, c, false);
        }
        LocalImServer.ok(callback);
    }

    /** An empty draft clears it; a draft gets the time it was set, in seconds. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        V2TIMConversation c = find(conversationID, callback);
        if (c == null) return;
        synchronized (LocalImServer.class) {
            boolean empty = draftText == null || draftText.isEmpty();
            c.draftText = empty ? null : draftText;
            c.draftTimestamp = empty ? 0 : System.currentTimeMillis() / 1000;
            c.orderKey = ++LocalImServer.order;
            LocalImServer.conversationEvent(client.loginUser, c, false);
        }
        LocalImServer.ok(callback);
    }

    /** The logged-in user's conversation with this id; else the callback gets the error and null comes back. */
    private V2TIMConversation find(String conversationID, Object callback) {
        String me = client.loginUser;
        int code = LocalImServer.ERR_NOT_LOGGED_IN;
        V2TIMConversation c = null;
        if (me != null) {
            code = LocalImServer.ERR_INVALID_PARAMETERS;
            if (conversationID != null && conversationID.startsWith("c2c_")) {
                code = LocalImServer.ERR_NOT_FOUND;
                synchronized (LocalImServer.class) {
                    c = LocalImServer.user(me).conversations.get(conversationID.substring(4));
                }
            }
        }
        if (c == null) {
            if (callback instanceof V2TIMCallback) LocalImServer.fail((V2TIMCallback) callback, code);
            else LocalImServer.fail((V2TIMValueCallback<?>) callback, code);
        }
        return c;
    }
}
