package com.tencent.wnsnetsdk.util;

import android.content.ContentResolver;
import android.provider.Settings.Secure;

import com.tencent.wnsnetsdk.base.Global;

public class DeviceUtil {

    public static String sAndroidId;
    
    /**
     * 获取 Android Id<br>
     * android 系统服务接口：Settings.Secure.ANDROID_ID<br>
     * 在开发文档中，对此接口有如下描述：<br>
     * Android ID 是 64bit 数值的随机生成值。(<br>
     * 1.<br>
     * Android 设备首次开机时生成；(<br>
     * 2.<br>
     * 恢复出厂 setting 时会重新生成)<br>
     * 
     * @return 返回有效数据，返回的数据的长度最大支持 64 bit，不包括;不会为null
     */
    public synchronized static byte[] getAndroidId() {
        // The first result is cached, including "" after a null or failed lookup, so a failure is
        // not retried. An empty id yields a zero-length array.
        if (null != sAndroidId) {
            return sAndroidId.getBytes();
        }
        try {
            ContentResolver cr = Global.getContext().getContentResolver();
            String id = Secure.getString(cr, Secure.ANDROID_ID);
            if (id == null) {
                sAndroidId = "";
            } else {
                sAndroidId = id;
            }
        } catch (Throwable e) {
            sAndroidId = "";
        }

        return sAndroidId.getBytes();
    }
    
}
