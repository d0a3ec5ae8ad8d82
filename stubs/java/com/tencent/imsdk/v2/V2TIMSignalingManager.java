// Stand-in for the IM SDK's V2TIMSignalingManager (maker's SDK, not served): call invitations between users
// of the in-process LocalImServer, with ids, answers, cancel and a timeout.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToIntFunction;

public class V2TIMSignalingManager {
    private final V2TIMManager client;
    final List<V2TIMSignalingListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMSignalingManager(V2TIMManager client) {
        this.client = client;
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        listeners.remove(listener);
    }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        return start(null, invitee == null || invitee.isEmpty() ? null : Collections.singletonList(invitee), data, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        return start(groupID == null || groupID.isEmpty() ? null : groupID, groupID == null || groupID.isEmpty() ? null : inviteeList,
                data, timeout, callback);
    }

    /**
     * Records the invite and hands it to the invitees who are logged in. After timeout seconds (0: never) an
     * invite still unanswered is dropped and its inviter and pending invitees get onInvitationTimeout.
     */
    private String start(String groupID, List<String> invitees, String data, int timeout, V2TIMCallback callback) {
        String me = client.loginUser;
        if (me == null || invitees == null || invitees.isEmpty() || timeout < 0) {
            LocalImServer.fail(callback, me == null ? LocalImServer.ERR_NOT_LOGGED_IN : LocalImServer.ERR_INVALID_PARAMETERS);
            return null;
        }
        String id = LocalImServer.newMessageID();
        List<String> all = new ArrayList<>(invitees);
        synchronized (LocalImServer.class) {
            LocalImServer.invites.put(id, new LocalImServer.Invite(me, all));
        }
        LocalImServer.ok(callback);
        for (String invitee : all) {
            for (V2TIMSignalingListener l : LocalImServer.signalingListeners(invitee)) {
                LocalImServer.post(() -> l.onReceiveNewInvitation(id, me, groupID, all, data));
            }
        }
        if (timeout > 0) {
            LocalImServer.postDelayed(() -> {
                LocalImServer.Invite inv;
                synchronized (LocalImServer.class) {
                    inv = LocalImServer.invites.remove(id);
                }
                if (inv == null) return;
                List<String> pending = new ArrayList<>(inv.pending);
                List<String> told = new ArrayList<>(pending);
                told.add(inv.inviter);
                for (String u : told) {
                    for (V2TIMSignalingListener l : LocalImServer.signalingListeners(u)) l.onInvitationTimeout(id, pending);
                }
            }, timeout * 1000L);
        }
        return id;
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, true, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, false, callback);
    }

    /** An invitee's answer reaches the inviter and the other invitees; the last answer closes the invite. */
    private void answer(String inviteID, String data, boolean accepted, V2TIMCallback callback) {
        String me = client.loginUser;
        LocalImServer.Invite inv = invite(me, inviteID, callback, i -> {
            if (!i.pending.remove(me)) return LocalImServer.ERR_NOT_INVITEE;
            if (i.pending.isEmpty()) LocalImServer.invites.remove(inviteID);
            return 0;
        });
        if (inv == null) return;
        LocalImServer.ok(callback);
        List<String> told = new ArrayList<>(inv.pending);
        told.add(inv.inviter);
        for (String u : told) {
            for (V2TIMSignalingListener l : LocalImServer.signalingListeners(u)) {
                LocalImServer.post(() -> {
                    if (accepted) l.onInviteeAccepted(inviteID, me, data);
                    else l.onInviteeRejected(inviteID, me, data);
                });
            }
        }
    }

    /** Only the inviter cancels; the invitees still pending get onInvitationCancelled. */
    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        String me = client.loginUser;
        LocalImServer.Invite inv = invite(me, inviteID, callback, i -> {
            if (!me.equals(i.inviter)) return LocalImServer.ERR_INVALID_PARAMETERS;
            LocalImServer.invites.remove(inviteID);
            return 0;
        });
        if (inv == null) return;
        LocalImServer.ok(callback);
        for (String u : inv.pending) {
            for (V2TIMSignalingListener l : LocalImServer.signalingListeners(u)) {
                LocalImServer.post(() -> l.onInvitationCancelled(inviteID, me, data));
            }
        }
    }

    /**
     * The invite, looked up and checked under the server's lock: a logged-in user, an open invite, then
     * {@code check} (0 or an error code). On an error the callback fails and the answer is null.
     */
    private static LocalImServer.Invite invite(String me, String inviteID, V2TIMCallback callback,
                                               ToIntFunction<LocalImServer.Invite> check) {
        LocalImServer.Invite inv;
        int code;
        synchronized (LocalImServer.class) {
            inv = inviteID == null ? null : LocalImServer.invites.get(inviteID);
            if (me == null) code = LocalImServer.ERR_NOT_LOGGED_IN;
            else if (inv == null) code = LocalImServer.ERR_NO_SUCH_INVITE;
            else code = check.applyAsInt(inv);
        }
        if (code != 0) {
            LocalImServer.fail(callback, code);
            return null;
        }
        return inv;
    }
}
