/*
 * Process-wide static state: the client descriptor, the domain list, guest account prefixes, and a
 * foreground, background or power-saving state derived from one timestamp. BACKGROUND_BEGIN_TIME
 * is 0 in foreground and otherwise holds the elapsedRealtime at which the process went to the
 * background; the state follows from it together with POWERSAVE_TIMESPAN. setBackground changes
 * the timestamp, and checkRuntimeState compares the derived state with LAST_STATE. It pushes the
 * run mode to AccessCollector and, on a change, sends an event and notifies the listeners. A
 * SimpleClock callback also runs checkRuntimeState, because the move from Background to
 * PowerSaving happens through time alone.
 */
package com.tencent.wnsnetsdk.service;

import android.os.SystemClock;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.os.clock.Clock;
import com.tencent.wnsnetsdk.base.os.clock.OnClockListener;
import com.tencent.wnsnetsdk.base.os.clock.SimpleClock;
import com.tencent.wnsnetsdk.data.Client;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.ArrayList;
import java.util.List;

public final class WnsGlobal {

    public static Client client = new Client(0, 0, "NO_APPID_ERROR", "12345", "AND_WNS_2.0", 0);
    public static ArrayList<String> domain = null;
    public static long STARTUP_TIME = SystemClock.elapsedRealtime();
    public static volatile long BACKGROUND_BEGIN_TIME = 0L; // 0 means NOT_IN_BACKGROUND
    /**
     * Fifteen minutes, 900000 ms, of background before the state counts as PowerSaving.
     */
    public static long POWERSAVE_TIMESPAN = 15 * 60 * 1000L;
    public static RuntimeState LAST_STATE = RuntimeState.Background;
    public static boolean wnsProcess = false;

    public static final List<RuntimeStateListener> RUNTIME_STATE_LISTENERS = new ArrayList<RuntimeStateListener>();
    public static final OnClockListener RUNTIME_STATE_CLOCK = new OnClockListener() {
        @Override
        public boolean onClockArrived(Clock clock) {
            checkRuntimeState();
            return true;
        }
    };

    public static String[] guestPrefixList;

    static {
        SimpleClock.set(10000, 10000, RUNTIME_STATE_CLOCK);
        // The process counts as background from class load until setBackground(false) is called.
        BACKGROUND_BEGIN_TIME = SystemClock.elapsedRealtime(); // 一开始就是在后台
        guestPrefixList = new String[0];
    }

    public static final long startupTimespan() {
        return SystemClock.elapsedRealtime() - STARTUP_TIME;
    }

    public static final Client getClient() {
        return client;
    }

    public static final void setClient(Client client) {
        WnsGlobal.client = client;
    }

    public static final ArrayList<String> getDomain() {
        return domain;
    }

    public static final void setDomain(ArrayList<String> domain) {
        WnsGlobal.domain = domain;
    }

    /**
     * Example: if the process went to the background at elapsed 5000 ms and it is now 65000 ms,
     * this returns 60000. In foreground it returns 0.
     */
    public static long inBackgroundTime() {
        if (isForeground()) {
            return 0;
        }
        return SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME;
    }

    public static final boolean isForeground() {
        return BACKGROUND_BEGIN_TIME < 1L;
    }

    public static final boolean isBackground() {
        // 此时处于后台, 但还没有进入省电
        return BACKGROUND_BEGIN_TIME > 0
                && SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME < POWERSAVE_TIMESPAN;
    }

    /**
     * True in both Background and PowerSaving; setBackground compares against this, not against
     * isBackground.
     */
    public static final boolean isBackgroundOrPowerSaving() {
        return BACKGROUND_BEGIN_TIME > 0L;
    }

    public static final boolean isPowerSave() {
        return BACKGROUND_BEGIN_TIME > 0
                && SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME >= POWERSAVE_TIMESPAN;
    }

    public static final boolean isWnsProcess() {
        return wnsProcess;
    }

    /**
     * Splits a semicolon-separated list, so "a;b" gives [a, b]. A null argument throws inside the
     * try and leaves the list null, which turns matching off. Each call also installs a collect
     * filter that appends .qq to a statistic's CommandId value when needGuestPrefix matches it.
     */
    public static void setGuestPrefix(String guestPrefixs) {
        try {
            guestPrefixList = guestPrefixs.split(";");
        } catch (Exception e) {
            guestPrefixList = null;
        }
        AccessCollector.getInstance().setCollectFilter(new AccessCollector.Filter() {
            @Override
            public Statistic onStatisticCollect(Statistic statistic) {
                String uin = statistic.getValue(Statistic.CommandId);
                if (needGuestPrefix(uin)) {
                    statistic.setValue(Statistic.CommandId, uin + ".qq");
                }
                return statistic;
            }
        });
    }

    /**
     * Matches by exact equality, not by prefix, so with the list [a] the account a matches and ab
     * does not. The field is read once into a local, so the loop keeps one array even if
     * setGuestPrefix replaces it meanwhile.
     */
    public static boolean needGuestPrefix(String account) {
        String[] prefixList = guestPrefixList;
        if (prefixList == null) {
            return false;
        }
        for (String prefix : prefixList) {
            if (prefix.equals(account)) {
                       return true;
            }
        }
        return false;
    }

    /**
     * Acts only on a real change. Calling setBackground(true) while already in Background or
     * PowerSaving keeps the original start time, so the power-saving countdown does not restart.
     * checkRuntimeState runs while the class lock is held, so listeners are called under that
     * lock.
     */
    public static void setBackground(boolean background) {
        synchronized (WnsGlobal.class) {
            if (isBackgroundOrPowerSaving() != background) {
                BACKGROUND_BEGIN_TIME = background ? SystemClock.elapsedRealtime() : 0;
                checkRuntimeState();
            }
        }
    }

    /**
     * The RuntimeState enumeration
     *
     */
    public enum RuntimeState {

        /**
         * This means the process in foreground.
         */
        Foreground,
        /**
         * This means the process in background.
         */
        Background,
        /**
         * This means the process in background for at least 15m.
         */
        PowerSaving
    }

    /**
     * Notified whenever the run-time state changes
     */
    public static interface RuntimeStateListener {

        /**
         * When the run-time state changed, comes here
         *
         * @param fromState the old state
         * @param toState   the new state
         */
        void onRuntimeStateListener(RuntimeState fromState, RuntimeState toState);
    }

    /**
     * Foreground when the timestamp is 0. Otherwise the state is Background while less than
     * POWERSAVE_TIMESPAN has passed, and PowerSaving from then on.
     */
    public static RuntimeState getRuntimeState() {
        final RuntimeState state;
        if (isForeground()) {
            state = RuntimeState.Foreground;
        } else if (isBackground()) {
            state = RuntimeState.Background;
        } else {
            state = RuntimeState.PowerSaving;
        }
        return state;
    }

    public static void checkRuntimeState() {
        final RuntimeState fromState;
        final RuntimeState toState;
        // The new state is read and LAST_STATE swapped under the class lock, so two concurrent
        // callers cannot both report the same transition.
        synchronized (WnsGlobal.class) {
            toState = getRuntimeState();
            fromState = LAST_STATE;
            LAST_STATE = toState;
        }

        int runmode;
        if (toState.equals(RuntimeState.Foreground)) {
            runmode = 0;
        } else if (toState.equals(RuntimeState.Background)) {
            runmode = 1;
        } else {
            runmode = 2;
        }

        // The run mode is pushed on every call, even when nothing changed: 0 for Foreground, 1 for
        // Background, 2 for PowerSaving.
        AccessCollector.getInstance().setRunMode(runmode);

        if (toState == fromState) {
            return; // not a change
        }

        // 统一进行发消息
        WnsNotify.sendEvent(12, runmode);
        WnsLogUtils.w("WnsMain", "Runtime State Changed from "
                + fromState
                + " → "
                + toState);

        final Object[] listeners;
        // Listeners are copied under the list lock and called outside it, so a listener may add or
        // remove listeners without disturbing this loop.
        synchronized (RUNTIME_STATE_LISTENERS) {
            listeners = RUNTIME_STATE_LISTENERS.toArray();
        }

        if (listeners != null) {
            final int N = listeners.length;
            for (int i = 0; i < N; ++i) {
                final RuntimeStateListener rsl = (RuntimeStateListener) listeners[i];
                if (rsl != null) {
                    rsl.onRuntimeStateListener(fromState, toState);
                }
            }
        }
    }

    public static void addRuntimeStateListener(RuntimeStateListener listener) {
        synchronized (RUNTIME_STATE_LISTENERS) {
            RUNTIME_STATE_LISTENERS.add(listener);
        }
    }

    public static void removeRuntimeStateListener(RuntimeStateListener listener) {
        synchronized (RUNTIME_STATE_LISTENERS) {
            RUNTIME_STATE_LISTENERS.remove(listener);
        }
    }
}
