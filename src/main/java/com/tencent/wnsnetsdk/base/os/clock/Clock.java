package com.tencent.wnsnetsdk.base.os.clock;

/**
 * A clock that rings its listener after a delay and then every interval.
 */
public abstract class Clock {

    public final long interval;
    public final OnClockListener listener;
    public volatile boolean cancelled = false;

    protected Clock(long interval, OnClockListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    public long getInterval() {
        return interval;
    }

    public OnClockListener getListener() {
        return listener;
    }

    public abstract void cancel();
}
