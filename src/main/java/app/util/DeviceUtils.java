/*
 * Looks up device and install identifiers (Android ID, Wi-Fi MAC and IP, AppsFlyer UID, channel
 * and advertising ID) and memoizes each one in a static field. The string getters check their
 * cache first and treat a null context as an empty result. A failed lookup stores or returns an
 * empty string, so a later call tries again. The GAID lookup is the only asynchronous one: it runs
 * on DelayedExecutor and delivers its value through a callback. The MAC and IP lookups both read
 * the current Wi-Fi connection through getWifiInfo.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.core.Callback;

import app.vendor.channel.helper.ChannelReaderUtil;

import app.core.executor.DelayedExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备工具类
 */
public class DeviceUtils {
    public static final Logger logger = LoggerFactory.getLogger("DeviceUtils");

    /**
     * Process-wide caches filled by the matching getters; a null or empty value means the
     * identifier is not yet resolved.
     */
    public static String androidId;
    public static String macAddress;
    public static String appsFlyerUid;
    public static String ipAddress;
    public static String channelId;
    public static String gaid;

    /**
     * 获取 AndroidId
     *
     * @param context context
     * @return AndroidId
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A non-empty cached value short-circuits the lookup, so the content resolver is queried
        // only until it yields a value.
        if (!TextUtils.isEmpty(androidId)) return androidId;
        if (context == null) return "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            logger.info("取 AndroidId 异常{}", e.getMessage());
        }
        return androidId;
    }

    /**
     * 获取设备 Mac 地址
     *
     * @param context context
     * @return MacAddress
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress)) return macAddress;
        if (context == null) return "";
        WifiInfo wifiInfo = getWifiInfo(context);
        // A missing WifiInfo returns an empty string without touching the cache.
        if (wifiInfo == null) {
            logger.info("取 MacAddress wifiInfo 为空");
            return "";
        }
        try {
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            macAddress = "";
            logger.info("取 MacAddress 异常{}", e.getMessage());
        }
        return macAddress;
    }

    /**
     * 获取 AppsFlyerUid
     *
     * @param context context
     * @return AppsFlyerUid
     */
    public static String getAppsFlyerUid(Context context) {
        if (!TextUtils.isEmpty(appsFlyerUid)) return appsFlyerUid;
        if (context == null) {
            logger.info("取 AppsFlayerUid 时 context 为空。");
            return "";
        }
        // No exception handling here, and a null or empty UID leaves the cache unresolved, so the
        // next call asks AppsFlyerLib again.
        appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        return appsFlyerUid;
    }

    /**
     * 获取 ChannelId
     */
    public static String getChannelId(Context context) {
        if (!TextUtils.isEmpty(channelId)) return channelId;
        if (context == null) return "";

        // A channel from ChannelReaderUtil wins; the CHANNEL key in assets/channel.ini is read only as
        // a fallback.
        channelId = ChannelReaderUtil.getChannel(context);
        if (!TextUtils.isEmpty(channelId)) return channelId;

        Properties properties = new Properties();
        try (InputStream fileInputStream = context.getAssets().open("channel.ini")) {
            properties.load(fileInputStream);
            // A missing CHANNEL key gives null; TextUtils.isEmpty treats null as unresolved, so
            // the next call reads the file again.
            channelId = properties.getProperty("CHANNEL");
        } catch (IOException e) {
            channelId = "";
            logger.info("取 ChannelId 异常{}", e.getMessage());
        }
        return channelId;
    }

    /**
     * 获取 ChannelId 作为 int 返回
     */
    public static int getChannelIdAsInt(Context context) {
        String channelIdStr = getChannelId(context);
        int channelId;
        try {
            // For example, "42" parses to 42, while an empty string, null or a non-numeric channel
            // throws NumberFormatException and yields 0.
            channelId = Integer.parseInt(channelIdStr);
        } catch (NumberFormatException e) {
            channelId = 0;
            logger.info("取 ChannelId channelIdStr: {}, 异常{}", channelIdStr, e.getMessage());
        }
        return channelId;
    }

    /**
     * 获取 GAID，结果通过 callback 返回
     */
    public static void getGaid(Context context, Callback<String> callback) {
        if (!TextUtils.isEmpty(gaid)) {
            callback.onResult(gaid);
            return;
        }
        if (context == null) {
            callback.onResult("");
            return;
        }

        // getAdvertisingIdInfo blocks and must not run on the main thread, so the call runs on
        // DelayedExecutor and the result is handed back through DelayedExecutor.post.
        DelayedExecutor.execute(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                DelayedExecutor.post(() -> {
                    String ret;
                    // A null Info yields an empty result and is not cached, so a later call
                    // retries.
                    if (adInfo == null) {
                        ret = "";
                    } else {
                        ret = adInfo.getId();
                        gaid = adInfo.getId();
                    }
                    callback.onResult(ret);
                });
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                logger.info("取 getGAID 异常{}", e.getMessage());
                DelayedExecutor.post(() -> callback.onResult(""));
            }
        });
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * 获取 IPAddress
     */
    public static String getIpAddress(Context context) {
        if (!TextUtils.isEmpty(ipAddress)) return ipAddress;
        if (context == null) return "";
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null) {
            logger.info("取 IPAddress wifiInfo 为空");
            return "";
        }
        int ipIntAddress = wifiInfo.getIpAddress();

        // An address of 0 means no IPv4 address is assigned; it is stored as an empty string so
        // that the next call retries.
        if (ipIntAddress != 0) {
            ipAddress = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ipIntAddress & 0xFF), (ipIntAddress >> 8 & 0xFF)
                    , (ipIntAddress >> 16 & 0xFF), (ipIntAddress >> 24 & 0xFF));
        } else {
            logger.info("取 IPAddress 为 0");
            ipAddress = "";
        }
        return ipAddress;
    }

    public static WifiInfo getWifiInfo(Context context) {
        if (context == null) return null;
        // WifiManager is obtained from the application context, not from the context that was
        // passed in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return null;
        return wifiManager.getConnectionInfo();
    }
}
