/*
 * Reads the active connection from ConnectivityManager and TelephonyManager through Global's
 * context, and maps it to a NetworkType, an APN name, an operator and a signal level. Listeners
 * are kept in LISTENERS. The first addListener made while a context exists records lastState and
 * registers RECEIVER for connectivity broadcasts. After that, each broadcast runs updateState,
 * which compares a fresh snapshot with lastState and notifies the listeners when they differ. The
 * type and APN getters take a fresh snapshot on each call instead of using lastState.
 */
package com.tencent.wnsnetsdk.base.os.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.wnsnetsdk.base.Global;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Facts about the current connection, read from the system, and listeners told when it changes.
 */
public class NetworkDash {

    /**
     * Copy-on-write, so updateState can iterate over the listeners while others are being added.
     */
    public static final List<NetworkStateListener> LISTENERS = new CopyOnWriteArrayList<>();
    public static volatile NetworkState lastState;
    /**
     * Read and set only under the class lock in addListener, so RECEIVER is registered at most
     * once.
     */
    public static volatile boolean receiverRegistered = false;

    public static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    };

    /**
     * Adds l; the first listener starts following the system's connectivity broadcasts.
     */
    public static void addListener(NetworkStateListener l) {
        // Null and duplicate listeners are not stored, but the registration below still runs for
        // them.
        if (l != null && !LISTENERS.contains(l)) {
            LISTENERS.add(l);
        }
        synchronized (NetworkDash.class) {
            if (!receiverRegistered && Global.getContext() != null) {
                // The snapshot is taken before registering, so the first broadcast has a state to
                // compare against.
                lastState = getCurrState();
                Global.getContext().registerReceiver(RECEIVER, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                receiverRegistered = true;
            }
        }
    }

    /**
     * Reads the state again and tells the listeners when it differs from the last one.
     */
    public static void updateState() {
        NetworkState now = getCurrState();
        NetworkState old = lastState;
        lastState = now;
        // A missing earlier snapshot counts as a change, so listeners may receive old == null.
        if (old == null || !old.sameAs(now)) {
            // Listeners are called on whichever thread runs updateState, one after another, in the
            // order they were added.
            for (NetworkStateListener l : LISTENERS) {
                l.onNetworkStateChanged(old, now);
            }
        }
    }

    public static NetworkInfo activeInfo() {
        try {
            // Any failure, including a missing context, yields null, which typeOf maps to NONE.
            ConnectivityManager cm = (ConnectivityManager) Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static TelephonyManager telephony() {
        try {
            return (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    public static NetworkType typeOf(NetworkInfo info) {
        // No active network, or one that is not connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // The listed 2G subtypes map to MOBILE_2G, LTE to 4G and NR to 5G; every other
                // subtype, including unknown ones, is treated as 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.MOBILE_5G;
                    default:
                        return NetworkType.MOBILE_3G;
                }
            default:
                // Any other transport, such as Bluetooth, maps to OTHERS.
                return NetworkType.OTHERS;
        }
    }

    public static NetworkState getCurrState() {
        NetworkInfo info = activeInfo();
        NetworkType type = typeOf(info);
        // Lower-cased with a fixed locale, so the "wap" check in isWap doesn't depend on the
        // device's language.
        String apn = info != null && info.getExtraInfo() != null ? info.getExtraInfo().toLowerCase(Locale.US) : null;
        // connected is derived from the type, so it is true exactly when typeOf did not return
        // NONE.
        return new NetworkState(type != NetworkType.NONE, type, apn);
    }

    public static NetworkType getType() {
        return getCurrState().getType();
    }

    public static boolean isAvailable() {
        return getCurrState().isConnected();
    }

    public static boolean isWifi() {
        return getType() == NetworkType.WIFI;
    }

    public static boolean isEthernet() {
        return getType() == NetworkType.ETHERNET;
    }

    public static boolean isMobile() {
        return getType().isMobile();
    }

    /**
     * A mobile connection through a WAP access point (its APN name holds "wap").
     */
    public static boolean isWap() {
        NetworkState s = getCurrState();
        // For example, an APN of "cmwap" on 4G counts as WAP and "cmnet" does not; Wi-Fi and
        // Ethernet never do.
        return s.getType().isMobile() && s.getApnName() != null && s.getApnName().contains("wap");
    }

    public static String getApnName() {
        String apn = getCurrState().getApnName();
        // Gives an empty string rather than null when there is no APN name.
        return apn == null ? "" : apn;
    }

    public static String getApnNameOrWifiOrEthernet() {
        if (isWifi()) {
            return "wifi";
        }
        if (isEthernet()) {
            return "ethernet";
        }
        return getApnName();
    }

    public static String getIMSI() {
        TelephonyManager tm = telephony();
        try {
            // getSubscriberId needs the phone-state permission; without it, the SecurityException
            // becomes null.
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The operator of the SIM.
     */
    public static ServiceProvider getProvider() {
        return getProvider(false);
    }

    /**
     * The operator of the SIM, or with network set, of the network the phone is on.
     */
    public static ServiceProvider getProvider(boolean network) {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return ServiceProvider.NONE;
        }
        try {
            // The SIM or network operator code string is handed to ServiceProvider.fromCode; any
            // exception gives NONE.
            return ServiceProvider.fromCode(network ? tm.getNetworkOperator() : tm.getSimOperator());
        } catch (Exception e) {
            return ServiceProvider.NONE;
        }
    }

    public static AccessPoint getAccessPoint() {
        return new AccessPoint(getApnName(), getProvider());
    }

    /**
     * Cell signal level 0..4, or -1 when unknown.
     */
    public static int getCellLevel() {
        TelephonyManager tm = telephony();
        // TelephonyManager.getSignalStrength exists only from API 28, so older systems always
        // report -1.
        if (tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return -1;
        }
        try {
            SignalStrength ss = tm.getSignalStrength();
            return ss == null ? -1 : ss.getLevel();
        } catch (Exception e) {
            return -1;
        }
    }
}
