/*
 * Reads Android system properties by name and returns a caller-supplied default when nothing is
 * found. A static initializer resolves the hidden SystemProperties.get(String, String) by
 * reflection once. get tries that reflective call first and falls back to running the getprop
 * command through Console. getQuickly uses only the reflective path.
 */
package com.tencent.wnsnetsdk.base.os;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class PropertyUtils {

    public static final String CMD_GET_PROP = "getprop";
    public static final String PROPERTY_DNS_PRIMARY = "net.dns1";
    public static final String PROPERTY_DNS_SECNDARY = "net.dns2";

    public static Class sClassSystemProperties = null;
    public static Method sMethodGetString = null;

    // Hidden android.os.SystemProperties.get(String, String), looked up by reflection
    static {
        try {
            sClassSystemProperties = Class.forName("android.os.SystemProperties");
            sMethodGetString = sClassSystemProperties.getDeclaredMethod(
                    "get", new Class[]{
                            String.class,
                            String.class});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The reflective call gets a null default, so an unset property does not hide the command
     * fallback; intent is returned only if both paths give an empty value.
     */
    public static String get(String property, String intent, long delay) {
        if (TextUtils.isEmpty(property)) {
            return intent;
        }
        String value = getWithReflect(property, null);
        if (TextUtils.isEmpty(value)) {
            value = getWithCmd(property, delay);
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return intent;
    }

    /**
     * Skips the command fallback and its delay.
     */
    public static String getQuickly(String property, String intent) {
        if (TextUtils.isEmpty(property)) {
            return intent;
        }
        return getWithReflect(property, intent);
    }

    public static String getWithCmd(String property, long delay) {
        return Console.execute(CMD_GET_PROP + " " + property, delay);
    }

    public static String getWithReflect(String property, String intent) {
        if (sClassSystemProperties != null && sMethodGetString != null) {
            try {
                // The receiver argument is ignored because the method is static.
                return (String) sMethodGetString.invoke(sClassSystemProperties, property, intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return intent;
    }

}
