/*
 * Holds the outcome of a message fetch: an error, a list of converted messages, or both. Every
 * constructor other than the full one leaves the missing parts null, so readers must check both
 * fields.
 */
package com.tencent.cupid.im.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * 消息拉取采量类
 */
public final class MessageGetResult {

    public IMError error;
    public List<Message> list;

    public final IMError getError() {
        return error;
    }

    public final void setError(IMError error) {
        this.error = error;
    }

    public final List<Message> getList() {
        return list;
    }

    public final void setList(List<Message> list) {
        this.list = list;
    }

    public MessageGetResult(IMError error, List<Message> list) {
        this.error = error;
        this.list = list;
    }

    /**
     * Error-only form; the list stays null.
     */
    public MessageGetResult(IMError error) {
        this(error, null);
    }

    // Each set bit in defaultsMask replaces the matching argument with null
    public MessageGetResult(IMError error, List list, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 0x2 drops a passed list to null but keeps the error; mask 0x3 gives an
        // empty result like the no-argument constructor.
        this((defaultsMask & 1) != 0 ? null : error, (defaultsMask & 2) != 0 ? null : list);
    }

    public MessageGetResult() {
        this(null, null);
    }
}
