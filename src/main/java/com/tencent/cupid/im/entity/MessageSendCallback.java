/*
 * Immutable report for one send operation: a callback ID, the message, an optional error and an
 * optional progress value. The shorter constructors and the bit-mask constructor leave the omitted
 * optional parts null, so callers tell the cases apart by which fields are set.
 */
package com.tencent.cupid.im.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 消息发送回调
 */

public final class MessageSendCallback {
    /**
     * Final fields: once built, none of the values can be reassigned.
     */
    public final String callbackID;
    public final Message data;
    public final IMError error;
    /**
     * Boxed so that null can mean no progress value was given.
     */
    public final Integer progress;

    public final String getCallbackID() {
        return this.callbackID;
    }

    public final Message getData() {
        return this.data;
    }

    public final IMError getError() {
        return this.error;
    }

    public final Integer getProgress() {
        return this.progress;
    }

    public MessageSendCallback(String callbackID, Message data, IMError error, Integer progress) {
        this.callbackID = callbackID;
        this.data = data;
        this.error = error;
        this.progress = progress;
    }

    public MessageSendCallback(String callbackID, Message data) {
        // Success-style form: error and progress are both null.
        this(callbackID, data, null, null);
    }

    public MessageSendCallback(String callbackID, Message data, IMError error) {
        // Error form without progress; progress stays null.
        this(callbackID, data, error, null);
    }

    // Each set bit in defaultsMask replaces the matching argument with null
    public MessageSendCallback(String callbackID, Message data, IMError error, Integer progress, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0x1 is never checked, so the callback ID is always kept; for example, mask 0xC nulls
        // the error and progress and keeps the message.
        this(callbackID, (defaultsMask & 2) != 0 ? null : data, (defaultsMask & 4) != 0 ? null : error, (defaultsMask & 8) != 0 ? null : progress);
    }

}
