package com.tencent.wnsnetsdk.base.os.clock;

/**
 * Called when a clock rings. Returning false stops a repeating clock.
 */
public interface OnClockListener {
    boolean onClockArrived(Clock clock);
}
