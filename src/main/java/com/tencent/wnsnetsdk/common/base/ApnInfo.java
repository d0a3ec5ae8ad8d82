/*
 * Keeps the device's current network state in static volatile fields and refreshes them from
 * Android system services. updateApn is the entry point: it reads the active NetworkInfo and
 * branches to checkWifiState or checkNonWifiState, and the latter calls checkMobileState for
 * mobile links. onUnknow resets the fields when there is no usable network or no extra info. The
 * getters and is* predicates only read the cached fields, so they reflect the last updateApn call,
 * while sClientIp comes from outside through setClientIp and feeds the Wi-Fi key. The power
 * methods query PowerManager on each call and fall back to fixed defaults.
 */
package com.tencent.wnsnetsdk.common.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.network.ConnectionImpl;

public class ApnInfo {
    public static final int DetailNetType_Unknown = -1;
    public static final int DetailNetType_Wifi = 0;
    public static final int NetType_2G = 2;
    public static final int NetType_3G = 3;
    public static final int NetType_4G = 4;
    public static final int NetType_Unknow = 0;
    public static final int NetType_Wifi = 1;
    public static final int OpType_CM = 1;
    public static final int OpType_CT = 3;
    public static final int OpType_UNI = 2;
    public static final int OpType_Unknown = 0;
    public static final int OpType_wifi = 4;
    public static String APN_3GWAP = "3gwap";
    public static String APN_CMWAP = "cmwap";
    public static String APN_CTWAP = "ctwap";
    public static String APN_UNIWAP = "uniwap";
    public static final String KEY_NONE = "none";
    public static final String KEY_SSID_CLIENT_IP_PREFIX = "ip_prefix_";
    public static final String KEY_SSID_UNKNOWN = "ssid_unknown";
    public static final String KEY_UNKNOWN = "unknown";
    public static final String PROXY_ADDRESS_3GWAP = "10.0.0.172";
    public static final String PROXY_ADDRESS_CMWAP = "10.0.0.172";
    public static final String PROXY_ADDRESS_CTWAP = "10.0.0.200";
    public static final String PROXY_ADDRESS_UNIWAP = "10.0.0.172";
    public static final String TAG = "ApnInfo";
    /**
     * Sentinel RSSI stored whenever no Wi-Fi reading applies (mobile, unknown or reset).
     */
    public static final int UnknownRssid = -127;
    /**
     * Trimmed, lower-cased extra info of the active mobile network; onUnknow sets it to "unknown",
     * and the Wi-Fi path leaves it unchanged.
     */
    public static String sApn = "";
    public static volatile String sClientIp = "";
    /**
     * Key for the current network: "apn_" plus sApn on mobile, "ssid_" plus SSID and BSSID (or an
     * IP-based fallback) on Wi-Fi, or "unknown".
     */
    public static String sDbApnName = "unknown";
    public static volatile int sDetailNetType = DetailNetType_Unknown;
    public static volatile int sFrequency = -1;
    public static volatile boolean sIsNetworkOk = true;
    public static volatile boolean sIsWap = false;
    public static volatile int sNetType = NetType_Unknow;
    public static volatile int sOpType = OpType_Unknown;
    public static String sProxyAddress = "";
    public static volatile int sRssid = UnknownRssid;
    public static volatile int ipStack = 0;

    public static void checkMobileState(Context context, NetworkInfo activeInfo) {
        // Relies on checkNonWifiState having set sApn first; e.g. extra info " CMWAP" gives sApn
        // "cmwap", key "apn_cmwap", wap true and proxy 10.0.0.172.
        sDbApnName = "apn_" + sApn;
        sOpType = guessOpFromApn(context, sApn).intValue();
        int subtype = activeInfo.getSubtype();
        sDetailNetType = subtype;
        // Only the listed subtypes count as 2G or 4G; every other subtype, including an unknown
        // one, is treated as 3G.
        if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_CDMA) {
            sNetType = NetType_2G;
        } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == 19) {
            sNetType = NetType_4G;
        } else {
            sNetType = NetType_3G;
        }
        // A substring test, so any APN containing "wap" is a wap APN; when it is not,
        // sProxyAddress is not touched here.
        sIsWap = sApn.contains("wap");
        if (sIsWap) {
            if (sApn.contains(APN_3GWAP) || sApn.contains(APN_CMWAP) || sApn.contains(APN_UNIWAP)) {
                sProxyAddress = "10.0.0.172";
            } else if (sApn.contains(APN_CTWAP)) {
                sProxyAddress = PROXY_ADDRESS_CTWAP;
            } else {
                sProxyAddress = "";
            }
        }
    }

    public static void checkNonWifiState(Context context, NetworkInfo activeInfo, int netTypeNo) {
        String extra = activeInfo.getExtraInfo();
        if (extra != null) {
            sFrequency = -1;
            // Frequency and RSSI are Wi-Fi readings, so they are reset to their sentinels on a
            // non-Wi-Fi link.
            sRssid = UnknownRssid;
            sApn = extra.trim().toLowerCase();
            if (netTypeNo == ConnectivityManager.TYPE_MOBILE) {
                checkMobileState(context, activeInfo);
                return;
            }
        }
        // Reached when extra info is null or the type is not mobile; in the second case it
        // overwrites the sApn just set with "unknown".
        onUnknow();
    }

    public static void checkWifiState(Context context) {
        String wifiApSSID;
        sNetType = NetType_Wifi;
        sDetailNetType = DetailNetType_Wifi;
        sOpType = OpType_wifi;
        sIsWap = false;
        WifiManager wifiMan = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String wifiSSId = wifiInfo.getSSID();
        String wifiBSSId = wifiInfo.getBSSID();
        // getFrequency needs API 21; on older devices sFrequency keeps whatever value it already
        // had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sFrequency = wifiInfo.getFrequency();
        }
        sRssid = wifiInfo.getRssi();
        // When SSID/BSSID are not readable, fall back to the client IP as key
        if (wifiSSId == null || !wifiSSId.contains("unknown") || wifiBSSId == null || !(wifiBSSId.contains("02:00:00:00:00:00") || wifiBSSId.contains("00:00:00:00:00:00"))) {
            wifiApSSID = "ssid_" + wifiSSId + wifiBSSId;
        } else if (TextUtils.isEmpty(sClientIp)) {
            wifiApSSID = KEY_SSID_UNKNOWN;
        } else {
            wifiApSSID = KEY_SSID_CLIENT_IP_PREFIX + sClientIp;
        }
        sDbApnName = wifiApSSID;
    }

    public static String getBeaconApnName() {
        // Mobile types report the raw APN string, so the result depends on the last
        // checkMobileState; unknown returns the literal "null".
        switch (sNetType) {
        case NetType_Wifi:
            return "wifi";
        case NetType_2G:
        case NetType_3G:
        case NetType_4G:
            return sApn;
        default:
            return "null";
        }
    }

    public static String getClientIp() {
        return sClientIp;
    }

    public static String getDbApnName() {
        return sDbApnName;
    }

    public static final int getIPStack() {
        return ipStack;
    }

    public static int getNetType() {
        return sNetType;
    }

    public static String getNetTypeStr() {
        switch (sNetType) {
        case NetType_Wifi:
            return "wifi";
        case NetType_2G:
            return "2g";
        case NetType_3G:
            return "3g";
        case NetType_4G:
            return "4g";
        default:
            return "";
        }
    }

    public static int getOperType() {
        return sOpType;
    }

    public static int getWifiFrequency() {
        return sFrequency;
    }

    public static int getWifiRssid() {
        return sRssid;
    }

    public static int getWifiSignal() {
        // Maps the cached RSSI onto five levels, 0 to 4.
        return WifiManager.calculateSignalLevel(getWifiRssid(), 5);
    }

    public static Integer guessOpFromApn(Context context, String apn) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        // The SIM operator code wins when the SIM is ready; the APN substrings are only checked
        // when no SIM is ready, the code is empty or it matches none of the listed codes. E.g. no
        // SIM and APN "3GNET" gives OpType_UNI.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = tm.getSimOperator();
            if (simOperator.length() > 0) {
                if (simOperator.equals("46000") || simOperator.equals("46002")) {
                    return OpType_CM;
                }
                if (simOperator.equals("46001")) {
                    return OpType_UNI;
                }
                if (simOperator.equals("46003")) {
                    return OpType_CT;
                }
            }
        }
        if (apn != null) {
            String lowerApn = apn.toLowerCase();
            if (lowerApn.contains("cmnet") || lowerApn.contains("cmwap")) {
                return OpType_CM;
            }
            if (lowerApn.contains("uninet") || lowerApn.contains("uniwap") || lowerApn.contains("3gnet") || lowerApn.contains("3gwap")) {
                return OpType_UNI;
            }
            if (lowerApn.contains("ctnet") || lowerApn.contains("ctwap")) {
                return OpType_CT;
            }
        }
        return OpType_Unknown;
    }

    public static boolean is24GHz(int frequency) {
        // Frequency is in MHz with exclusive bounds; the default -1 makes both band checks false.
        return frequency > 2400 && frequency < 2500;
    }

    public static boolean is24GHzWifi() {
        return is24GHz(getWifiFrequency());
    }

    public static boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    public static boolean is5GHzWifi() {
        return is5GHz(getWifiFrequency());
    }

    public static boolean isDozeMode() {
        try {
            // Any failure, such as a missing context or service, is caught and reported as not
            // idle.
            PowerManager powerManager = (PowerManager) Global.getApplicationContext().getSystemService("power");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return powerManager.isDeviceIdleMode();
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isInteractive() {
        try {
            PowerManager powerManager = (PowerManager) Global.getApplicationContext().getSystemService("power");
            // isInteractive needs API 20; older devices and any failure fall through to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            }
        } catch (Throwable th) {
        }
        return true;
    }

    public static boolean isMobile() {
        return sNetType == NetType_2G || sNetType == NetType_3G || sNetType == NetType_4G;
    }

    public static boolean isNetworkOk() {
        return sIsNetworkOk;
    }

    public static boolean isPowerSaveMode() {
        try {
            PowerManager powerManager = (PowerManager) Global.getApplicationContext().getSystemService("power");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return powerManager.isPowerSaveMode();
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isWap() {
        return sIsWap;
    }

    public static boolean isWifi() {
        return sNetType == NetType_Wifi;
    }

    public static void onUnknow() {
        sApn = "unknown";
        sNetType = NetType_Unknow;
        sOpType = OpType_Unknown;
        sDetailNetType = DetailNetType_Unknown;
        sDbApnName = KEY_UNKNOWN;
        sIsWap = false;
        // ipStack is cleared together with the other fields, so it is only nonzero while a network
        // is connected.
        ipStack = 0;
        sFrequency = -1;
        sRssid = UnknownRssid;
    }

    public static void setClientIp(String clientIp) {
        sClientIp = clientIp;
    }

    /**
     * Synchronized on the class so two refreshes cannot interleave their writes; errors are
     * printed and swallowed, leaving whatever fields were already written.
     */
    public static synchronized void updateApn() {
        try {
            Context context = Global.getApplicationContext();
            NetworkInfo activeInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeInfo == null || !activeInfo.isAvailable() || !activeInfo.isConnected()) {
                onUnknow();
                // Set after onUnknow because onUnknow does not touch sIsNetworkOk.
                sIsNetworkOk = false;
            } else {
                sIsNetworkOk = true;
                ipStack = ConnectionImpl.getIpStack();
                int netTypeNo = activeInfo.getType();
                if (netTypeNo == ConnectivityManager.TYPE_WIFI) {
                    checkWifiState(context);
                } else {
                    checkNonWifiState(context, activeInfo, netTypeNo);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
