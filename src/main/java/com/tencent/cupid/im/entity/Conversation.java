/*
 * Mutable data holder that mirrors one IM SDK conversation, with public fields plus matching
 * getters and setters. It can be built three ways: the full constructor, the bit-mask constructor
 * that swaps chosen arguments for defaults, or the no-argument constructor. The static
 * fromTIMConversation forwards to the Companion singleton, which copies each SDK property across
 * and converts the last message through Message.Companion.fromTIMMessage. A null SDK conversation
 * yields null rather than an empty object, so callers must check the result.
 */
package com.tencent.cupid.im.entity;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * 会话实体类
 */
public final class Conversation {
    /**
     * Both default-producing constructors set this to "" rather than null, unlike the other
     * reference fields.
     */
    public String conversationID;
    /**
     * Raw SDK type code, stored unchanged; defaults to 0.
     */
    public int type;
    public String userID;
    public String groupID;
    public String showName;
    public String faceUrl;
    /**
     * Raw SDK receive-option code, stored unchanged; defaults to 0.
     */
    public int recvOpt;
    public String groupType;
    public int unreadCount;
    /**
     * Already converted to this package's Message type, not the SDK message.
     */
    public Message lastMessage;
    public String draftText;
    /**
     * Boxed so that null can stand for an absent draft time.
     */
    public Long draftTimestamp;
    /**
     * Wildcard-typed; the SDK conversion fills it with the SDK's V2TIMGroupAtInfo objects, stored
     * by reference.
     */
    public List<?> groupAtInfoList;
    /**
     * Boxed and nullable; the SDK conversion fills it from isPinned.
     */
    public Boolean sticky;

    public final String getConversationID() {
        return conversationID;
    }

    public final void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getUserID() {
        return userID;
    }

    public final void setUserID(String userID) {
        this.userID = userID;
    }

    public final String getGroupID() {
        return groupID;
    }

    public final void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public final String getShowName() {
        return showName;
    }

    public final void setShowName(String showName) {
        this.showName = showName;
    }

    public final String getFaceUrl() {
        return faceUrl;
    }

    public final void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public final int getRecvOpt() {
        return recvOpt;
    }

    public final void setRecvOpt(int recvOpt) {
        this.recvOpt = recvOpt;
    }

    public final String getGroupType() {
        return groupType;
    }

    public final void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final Message getLastMessage() {
        return lastMessage;
    }

    public final void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public final String getDraftText() {
        return draftText;
    }

    public final void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public final Long getDraftTimestamp() {
        return draftTimestamp;
    }

    public final void setDraftTimestamp(Long draftTimestamp) {
        this.draftTimestamp = draftTimestamp;
    }

    @SuppressWarnings("unchecked")
    public final List<Object> getGroupAtInfoList() {
        // The cast is unchecked, so no element is converted or checked; callers receive the stored
        // list object, typed as List<Object>.
        return (List<Object>) groupAtInfoList;
    }

    public final void setGroupAtInfoList(List<?> groupAtInfoList) {
        this.groupAtInfoList = groupAtInfoList;
    }

    public final Boolean getSticky() {
        return sticky;
    }

    public final void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    public Conversation(String conversationID, int type, String userID, String groupID, String showName, String faceUrl, int recvOpt, String groupType, int unreadCount, Message lastMessage, String draftText, Long draftTimestamp, List<?> groupAtInfoList, Boolean sticky) {
        this.conversationID = conversationID;
        this.type = type;
        this.userID = userID;
        this.groupID = groupID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.recvOpt = recvOpt;
        this.groupType = groupType;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
        this.draftText = draftText;
        this.draftTimestamp = draftTimestamp;
        this.groupAtInfoList = groupAtInfoList;
        this.sticky = sticky;
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value
    public Conversation(String conversationID, int type, String userID, String groupID, String showName, String faceUrl, int recvOpt, String groupType, int unreadCount, Message lastMessage, String draftText, Long draftTimestamp, List groupAtInfoList, Boolean sticky, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits run 0x1 to 0x2000 over the fourteen arguments in order, and the marker is ignored;
        // for example, mask 0x3 yields conversationID "" and type 0, and every other argument is
        // kept.
        this((defaultsMask & 1) != 0 ? "" : conversationID,
                (defaultsMask & 2) != 0 ? 0 : type,
                (defaultsMask & 4) != 0 ? null : userID,
                (defaultsMask & 8) != 0 ? null : groupID,
                (defaultsMask & 0x10) != 0 ? null : showName,
                (defaultsMask & 0x20) != 0 ? null : faceUrl,
                (defaultsMask & 0x40) != 0 ? 0 : recvOpt,
                (defaultsMask & 0x80) != 0 ? null : groupType,
                (defaultsMask & 0x100) != 0 ? 0 : unreadCount,
                (defaultsMask & 0x200) != 0 ? null : lastMessage,
                (defaultsMask & 0x400) != 0 ? null : draftText,
                (defaultsMask & 0x800) != 0 ? null : draftTimestamp,
                (defaultsMask & 0x1000) != 0 ? null : groupAtInfoList,
                (defaultsMask & 0x2000) != 0 ? null : sticky);
    }

    public Conversation() {
        // Matches the mask constructor with all fourteen bits set (0x3FFF): "" for the ID, 0 for
        // the int fields and null for the rest.
        this("", 0, null, null, null, null, 0, null, 0, null, null, null, null, null);
    }

    /**
     * Static entry point so Java callers need not go through the Companion field.
     */
    public static Conversation fromTIMConversation(V2TIMConversation v2TIMConversation) {
        return Companion.fromTIMConversation(v2TIMConversation);
    }

    /**
     * Single shared instance; it holds no state, so concurrent use needs no coordination.
     */
    public static final Companion Companion = new Companion();
    public static final class Companion {
        public Companion() {
        }

        public final Conversation fromTIMConversation(V2TIMConversation v2TIMConversation) {
            // Null input skips all reads and falls through to return null.
            if (v2TIMConversation != null) {
                final String conversationID = v2TIMConversation.getConversationID();
                final int type = v2TIMConversation.getType();
                final String userID = v2TIMConversation.getUserID();
                final String groupID = v2TIMConversation.getGroupID();
                final String showName = v2TIMConversation.getShowName();
                final String faceUrl = v2TIMConversation.getFaceUrl();
                final int recvOpt = v2TIMConversation.getRecvOpt();
                final String groupType = v2TIMConversation.getGroupType();
                final int unreadCount = v2TIMConversation.getUnreadCount();
                // The last message is the only nested value converted here; it goes through
                // Message's own factory.
                final Message lastMessage = Message.Companion.fromTIMMessage(v2TIMConversation.getLastMessage());
                final String draftText = v2TIMConversation.getDraftText();
                final Long draftTimestamp = v2TIMConversation.getDraftTimestamp();
                // The SDK list is passed on as the same object; the constructor stores that
                // reference without copying.
                final List<V2TIMGroupAtInfo> groupAtInfoList = v2TIMConversation.getGroupAtInfoList();
                // The SDK pinned flag becomes this object's sticky field.
                final Boolean pinned = v2TIMConversation.isPinned();

                return new Conversation(conversationID, type, userID, groupID, showName, faceUrl, recvOpt, groupType
                        , unreadCount, lastMessage, draftText, draftTimestamp, groupAtInfoList, pinned);
            }
            // Callers get null, not a default Conversation, when there is no SDK object.
            return null;
        }

    }
}
