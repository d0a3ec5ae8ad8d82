/*
 * A named event with an optional untyped payload, used as a plain mutable value. The extra
 * constructors default the payload to null, and toString prints both parts for logging.
 */
package com.tencent.cupid.im.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 事件通知类
 */

public final class IMEvent {
    public String name;
    /**
     * Untyped, so receivers must cast based on the event name.
     */
    public Object data;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public IMEvent(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Convenience for events that carry no payload.
     */
    public IMEvent(String name) {
        this(name, null);
    }

    // Bit 2 of defaultsMask drops the data argument
    public IMEvent(String name, Object data, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 0x2 is checked, so the name always survives; for example, mask 0x2 with data
        // "x" stores null.
        this(name, (defaultsMask & 2) != 0 ? null : data);
    }

    @Override
    public String toString() {
        // For example, name "login" with no data prints IMEvent(name='login', data=null).
        return "IMEvent(name='" + this.name + "', data=" + this.data + ")";
    }
}
