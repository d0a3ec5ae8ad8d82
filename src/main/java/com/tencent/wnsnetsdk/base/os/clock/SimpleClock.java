/*
 * Runs clocks as Runnables on one lazily started shared handler thread. set posts a clock after
 * its first delay, and run calls the listener and reposts the clock every interval while the
 * listener returns true. cancel marks the clock and removes its pending posts.
 */
package com.tencent.wnsnetsdk.base.os.clock;

import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;

/**
 * A Clock run on one shared thread.
 */
public class SimpleClock extends Clock implements Runnable {

    public static volatile HandlerThreadEx clockThread;

    public SimpleClock(long interval, OnClockListener listener) {
        super(interval, listener);
    }

    public static HandlerThreadEx thread() {
        if (clockThread == null) {
            synchronized (SimpleClock.class) {
                // Double-checked under the class lock, with a volatile field, so that only one
                // clock thread is ever created.
                if (clockThread == null) {
                    clockThread = new HandlerThreadEx("Wns.SimpleClock", true, 0, null);
                }
            }
        }
        return clockThread;
    }

    /**
     * Rings listener after first ms and then every interval ms while it returns true.
     */
    public static SimpleClock set(long first, long interval, OnClockListener listener) {
        SimpleClock clock = new SimpleClock(interval, listener);
        thread().getHandler().postDelayed(clock, first);
        return clock;
    }

    public static void cancel(Clock clock) {
        if (clock != null) {
            clock.cancel();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        thread().getHandler().removeCallbacks(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        // A null listener counts as true, so such a clock keeps repeating.
        boolean again = listener == null || listener.onClockArrived(this);
        // cancelled is checked again because the listener may cancel the clock from inside the
        // call; an interval of zero or less makes the clock ring only once.
        if (again && !cancelled && interval > 0) {
            thread().getHandler().postDelayed(this, interval);
        }
    }
}
