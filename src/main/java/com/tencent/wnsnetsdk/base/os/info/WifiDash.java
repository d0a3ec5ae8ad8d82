/*
 * Reads the current Wi-Fi connection through the application context's WifiManager and turns it
 * into a signal level or a log string. Both fall back to a fixed value when no WifiInfo can be
 * had.
 */
package com.tencent.wnsnetsdk.base.os.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.wnsnetsdk.base.Global;

/**
 * Wi-Fi facts.
 */
public class WifiDash {

    public static WifiInfo info() {
        try {
            WifiManager wm = (WifiManager) Global.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Signal level 0..4, or -1 when unknown.
     */
    public static int getSignalLevel() {
        WifiInfo wi = info();
        // The RSSI is bucketed into five levels, so the result runs 0 to 4.
        return wi == null ? -1 : WifiManager.calculateSignalLevel(wi.getRssi(), 5);
    }

    public static String getWifiInfo() {
        WifiInfo wi = info();
        if (wi == null) {
            // Log form when nothing is known, for example after info() caught an exception.
            return "[-]";
        }
        return "[ssid=" + wi.getSSID() + ", bssid=" + wi.getBSSID() + ", rssi=" + wi.getRssi()
                + ", speed=" + wi.getLinkSpeed() + "]";
    }
}
