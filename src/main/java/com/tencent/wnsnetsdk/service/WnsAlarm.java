/*
 * Drives the periodic heartbeat from a one-shot AlarmManager wake-up that re-arms itself. start
 * registers a receiver once and sets the alarm, each broadcast runs onTick and then calls start
 * again, and stop cancels the alarm and unregisters the receiver. onTick asks each servant in
 * WnsBinder.Instance for a heartbeat and lets WnsTimerCenter fire its due timers. The period is
 * read again at every re-arm, so a switch to background or power saving takes effect from the next
 * tick.
 */
package com.tencent.wnsnetsdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.Settings;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.timer.WnsTimerCenter;

/**
 * The heartbeat tick: an AlarmManager wake-up every "HeartbeatTime" ms ("HeartbeatTimeIdle" while
 * in background). Each tick sends a heartbeat (scene 3) on every servant and fires the due timers.
 */
public class WnsAlarm {

    public static final String TAG = "WnsAlarm";

    public static final long DEFAULT_HEARTBEAT_TIME = 3 * 60 * 1000L;
    public static final long DEFAULT_HEARTBEAT_TIME_IDLE = 10 * 60 * 1000L;

    /**
     * These two are created together on the first start and cleared together in stop; a null
     * receiver means the alarm is not set up.
     */
    public static PendingIntent alarmIntent;
    public static BroadcastReceiver receiver;

    private static String action() {
        return Global.getPackageName() + ".wns.alarm";
    }

    public static long interval() {
        return WnsGlobal.isBackgroundOrPowerSaving()
                ? SettingQuerier.queryLong(Settings.HEARTBEAT_TIME_IDLE, 10000L, 3600000L, DEFAULT_HEARTBEAT_TIME_IDLE)
                : SettingQuerier.queryLong(Settings.HEARTBEAT_TIME, 10000L, 3600000L, DEFAULT_HEARTBEAT_TIME);
    }

    /**
     * (Re)starts the period from now; with tickNow the first tick runs at once.
     */
    public static synchronized void start(boolean tickNow) {
        Context context = Global.getContext();
        if (context == null) {
            return;
        }
        // Registration happens once per start-stop cycle, and later starts only move the alarm.
        // The intent is limited to this package, so only this receiver gets it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onTick();
                    // AlarmManager.set fires once, so each tick arms the next one here.
                    start(false);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(action()));
            alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(action()).setPackage(Global.getPackageName()), 0);
        }
        if (tickNow) {
            onTick();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves a single pending alarm, so calling start again restarts the
        // period instead of adding a second wake-up.
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval(), alarmIntent);
    }

    public static synchronized void stop() {
        Context context = Global.getContext();
        // Without this guard, a second stop or a stop before any start would unregister a receiver
        // that is not registered, which Android rejects with an exception.
        if (context == null || receiver == null) {
            return;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        context.unregisterReceiver(receiver);
        receiver = null;
        alarmIntent = null;
    }

    public static void onTick() {
        WnsLogUtils.i(TAG, "alarm tick");
        for (AbstractBizServant servant : WnsBinder.Instance.servants.values()) {
            // A servant added or reset during the loop may or may not get this tick, since the
            // concurrent map's iteration is weakly consistent.
            servant.heartbeat((byte) 3);
        }
        WnsTimerCenter.getInstance().triggerTimer(new WnsTimerCenter.TimerListener() {
            @Override
            public void onTime(String timerId, boolean isExpired, boolean wifiOnly) {
                // A wifi-only timer waits for wifi while it is still valid.
                if (isExpired || !wifiOnly || NetworkDash.isWifi()) {
                    WnsNotify.sendTimer(timerId, isExpired);
                }
            }
        });
    }
}
