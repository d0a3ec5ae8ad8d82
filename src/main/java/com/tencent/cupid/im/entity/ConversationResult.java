/*
 * Wraps one fetch of conversations: the converted list plus a long sequence value and a finished
 * flag, all as public mutable fields with accessors. The bit-mask constructor can default the two
 * scalars but always keeps the list argument.
 */
package com.tencent.cupid.im.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * 会话获取回调封装
 */
public final class ConversationResult {
    /**
     * Zero by default when the mask constructor drops it.
     */
    public long nextSeq;
    public boolean isFinished;
    public List<Conversation> conversationList;

    public final long getNextSeq() {
        return nextSeq;
    }

    public final void setNextSeq(long nextSeq) {
        this.nextSeq = nextSeq;
    }

    /**
     * Named like the field, so Java callers read the flag through isFinished().
     */
    public final boolean isFinished() {
        return isFinished;
    }

    public final void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public final List<Conversation> getConversationList() {
        return conversationList;
    }

    public final void setConversationList(List<Conversation> conversationList) {
        this.conversationList = conversationList;
    }

    public ConversationResult(long nextSeq, boolean isFinished, List<Conversation> conversationList) {
        this.nextSeq = nextSeq;
        this.isFinished = isFinished;
        this.conversationList = conversationList;
    }

    // Each set bit in defaultsMask replaces the matching argument with its default value
    public ConversationResult(long nextSeq, boolean isFinished, List conversationList, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 0x1 and 0x2 are read; for example, mask 0x3 gives nextSeq 0L and isFinished
        // false, while the list is passed through unchanged, null included.
        this((defaultsMask & 1) != 0 ? 0L : nextSeq, (defaultsMask & 2) != 0 ? false : isFinished, conversationList);
    }
}
