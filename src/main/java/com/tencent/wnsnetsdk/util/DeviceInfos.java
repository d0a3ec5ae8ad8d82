/*
 * Builds a device description as key=value pairs joined by '&'. It has two parts. The static part
 * holds the device id, model, OS, network type, screen, manufacturer, package, ROM and hardware
 * figures, and is cached in mSimpleDeviceInfo. The runtime part is rebuilt on every call from
 * extra values in Option, an in-memory map and the foreground state. The singleton registers
 * itself for network changes, and each change rebuilds the static part so n= follows the current
 * connection. Callers either reuse the cache or pass true to rebuild it.
 */
package com.tencent.wnsnetsdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.os.PropertyUtils;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.NetworkState;
import com.tencent.wnsnetsdk.base.os.info.NetworkStateListener;
import com.tencent.wnsnetsdk.base.os.info.StorageDash;
import com.tencent.wnsnetsdk.base.util.StrUtils;
import com.tencent.wnsnetsdk.data.Option;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.WnsGlobal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceInfos  implements NetworkStateListener {
    public static final String TAG = "DeviceInfos";
    /**
     * Constructed when the class loads, which also registers it with NetworkDash.
     */
    public static DeviceInfos deviceInfos = new DeviceInfos();
    /**
     * Static part ending in '&', without the runtime values; null until the first full build.
     */
    public String mSimpleDeviceInfo = null;
    public String mDeviceId = null; // 业务配置或外部设置的设备id

    public static final String KEY_EXTRA_DEVICEINFOS = "extra_deviceinfos";
    /**
     * Guarded by synchronizing on the map itself, not on this object.
     */
    public Map<String, String> extraKV = null;

    public DeviceInfos() {
        extraKV = new HashMap<String, String>();
        NetworkDash.addListener(this);
    }

    public static synchronized DeviceInfos getInstance() {
        return deviceInfos;
    }

    public String getAndroidId(){
        String androidId = "";
        try {
            // Reads from Settings.System, and any throwable leaves the empty string.
            androidId = Settings.System.getString(Global.getContext().getContentResolver(), "android_id");
        } catch (Throwable e){
        }
        return androidId;
    }

    public synchronized void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    private String getRomInfo() {
        // An unavailable property falls back to the empty default, which getRomVersion turns into
        // an empty result.
        String version = PropertyUtils.get("ro.build.description", "", 1500L);
        return getRomVersion(version);
    }

    private String getRomVersion(String desc) {
        if (!StrUtils.isTextEmpty(desc)) {
            // Needs at least three whitespace-separated words and returns the second and third;
            // for example "a b c d" gives "b,c", and fewer words give "".
            String[] words = desc.split("\\s+");
            if (words.length > 2)
                return (words[1] + "," + words[2]);
        }
        return "";
    }

    /**
     * 全量获取手机信息
     *
     * @param isNeedUpdate 是否重新采集设备信息
     * @return 设备信息字符串
     */
    public synchronized String getSimpleDeviceInfos(boolean isNeedUpdate) {
        // With a cache present and no update asked for, only the runtime part is recomputed.
        if (!isNeedUpdate && !TextUtils.isEmpty(mSimpleDeviceInfo)) {
            return (mSimpleDeviceInfo + getRuntimeDeviceinfos() + "&");
        }
        Context context = Global.getContext();
        if (null == context) {
            // Without a context nothing can be collected, so the last cache, or an empty string,
            // is used.
            return ((mSimpleDeviceInfo == null ? "" : mSimpleDeviceInfo) + getRuntimeDeviceinfos() + "&");
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TelephonyManager tm = (TelephonyManager) (Global.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE));

        // Stays all zero if no display is available, giving p=0*0 and d=0.0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        StringBuilder builder = new StringBuilder();

        try {
            // Id order: a value from setDeviceId first; then the host's KEY_WNS_BUSI_DEVICE_ID
            // entry, which is also kept in mDeviceId so later rebuilds skip the lookup; then the
            // telephony device id; else N/A.
            if (TextUtils.isEmpty(mDeviceId)) {
                //动态配置的
                String busiDeviceInfo = null;
                Map<String, String> busiDeviceinfos = Global.getHostInterface().getBusiDeviceinfos();
                if (null != busiDeviceinfos && !busiDeviceinfos.isEmpty()) {
                    //预留了独立key给动态的device id
                    if (busiDeviceinfos.containsKey("KEY_WNS_BUSI_DEVICE_ID")) {
                        busiDeviceInfo = busiDeviceinfos.get("KEY_WNS_BUSI_DEVICE_ID");
                    }
                }
                //如果没有配置或者没有使用规定的key值那么直接从device id中取
                if (TextUtils.isEmpty(busiDeviceInfo)) {
                    busiDeviceInfo = tm.getDeviceId();
                } else {
                    mDeviceId = busiDeviceInfo;
                }
                if (TextUtils.isEmpty(busiDeviceInfo)) {
                    builder.append("i=").append("N/A"); // Null won't send
                } else {
                    builder.append("i=").append(busiDeviceInfo);
                }
            } else {
                builder.append("i=").append(mDeviceId);
            }
            builder.append('&');
        } catch (Exception ex) {
            // 获取设备id失败时使用 N/A
            builder.append("i=").append("N/A"); // Null won't send
            // Any exception in the id block, including a null tm, yields i=N/A, and the pair still
            // ends with '&' so the next key stays separated.
            builder.append('&');
        }
        builder.append("m=").append(android.os.Build.MODEL).append('&')
                .append("o=").append(Build.VERSION.RELEASE).append('&')
                .append("a=").append(Build.VERSION.SDK_INT).append('&');
        String networkName;
        NetworkState curState = NetworkDash.getCurrState();
        // Any type not listed here is reported as wan.
        switch (curState.getType()) {
            case ETHERNET:
                networkName = "ethernet";
                break;
            case MOBILE_2G:
                networkName = "2g";
                break;
            case MOBILE_3G:
                networkName = "3g";
                break;
            case MOBILE_4G:
                networkName = "4g";
                break;
            case WIFI:
                networkName = "wifi";
                break;
            default:
                networkName = "wan";
                break;
        }

        // sd is written as a fixed 0, while sc reflects whether external storage is present.
        builder.append("n=").append(networkName).append('&')
                .append("sc=").append(StorageDash.hasExternal() ? 1 : 0)
                .append('&').append("sd=").append("0")
                .append('&')
                .append("p=")
                .append(displayMetrics.widthPixels) // 屏幕像素显示
                .append('*')
                .append(displayMetrics.heightPixels).append('&')
                .append("f=")
                .append(Build.MANUFACTURER).append("&") // 增加设备生产
                                                        // ID
                .append("d=").append(displayMetrics.density).append("&")
                .append("pid=").append(Global.getContext().getPackageName())
                .append("&").append("aid=").append(getAndroidId())
                .append("&").append("rom=").append(getRomInfo())
                .append("&").append("cc=").append(PerformanceUtil.getNumCores())
                .append("&").append("cf=").append(PerformanceUtil.getCpuFrequence())
                .append("&").append("mm=").append(PerformanceUtil.getTotalMemory())
                .append("&");

        // The cache is replaced only after a full build; an exception thrown after the id block
        // leaves the old cache in place.
        mSimpleDeviceInfo = builder.toString();

        String devInfo = (mSimpleDeviceInfo + getRuntimeDeviceinfos() + "&");
        WnsLogUtils.autoTrace(TraceLevel.INFO, TAG ,"device=" + devInfo, null);
        return devInfo;
    }

    public void setExtraDeviceinfos(String infos) {
        // Stored persistently and read on each call, unlike values set through
        // setExtraDeviceinfosMemKV, which live only in memory.
        Option.putString(KEY_EXTRA_DEVICEINFOS, infos).commit();
    }

    private String getExtraDeviceinfos() {
        String currInfos = Option.getString(KEY_EXTRA_DEVICEINFOS, "");
        if (!TextUtils.isEmpty(currInfos)) {
            // Example: a stored "x=1" plus map entry k=v gives "x=1&k=v&"; entries follow HashMap
            // iteration order, which is not fixed.
            currInfos += "&";
        }
        synchronized (extraKV) {
            Iterator<Entry<String, String>> iterator = extraKV.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                currInfos += (entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        return currInfos;
    }

    public void setExtraDeviceinfosMemKV(String deviceKey, String deviceValue) {
        synchronized (extraKV) {
            extraKV.put(deviceKey, deviceValue);
        }
    }

    private String getRuntimeDeviceinfos() {
        String info = getExtraDeviceinfos();
        // appState is 0 in the foreground and 1 in the background.
        info += ("&appState=" + (WnsGlobal.isForeground() ? 0 : 1));
        return info;
    }

    @Override
    public void onNetworkStateChanged(NetworkState oldState, NetworkState newState) {
        // Exceptions are swallowed so a failed rebuild does not escape the network callback; the
        // old cache then stays.
        try{
            getSimpleDeviceInfos(true);
        }catch (Exception ignored) {
        }
    }
}
