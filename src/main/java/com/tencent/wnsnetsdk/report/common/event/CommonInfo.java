/*
 * Caches device and app identity strings for report events in static fields. Until init runs, the
 * fields keep their defaults of "" and a platformId of -1. init sets productId to the package name
 * and fills hardware_os, brand and model from android.os.Build.
 */
package com.tencent.wnsnetsdk.report.common.event;

import android.content.Context;

public class CommonInfo {

    public static String hardware_os = "";
    public static String brand = "";
    public static String model = "";
    public static String productId = "";
    public static byte platformId = -1;

    public static void init(Context ctx) {
        hardware_os = getPlatform();
        platformId = 0x01;
        productId = ctx.getPackageName();

        brand = getBrand();
        model = getDeviceName();
    }

    /**
     * Joins the model, release and API level, so model "X1", release "14" and level "34" give
     * "X1;Android 14,level 34"; any failed lookup appears as "null".
     */
    public static String getPlatform() {
        return (new StringBuffer()).append(getDeviceName()).append(";Android ").append(getVersion()).append(",level ").append(getApiLevel()).toString();
    }

    /**
     * Unlike the other getters, a failed read here returns Java null rather than the string
     * "null".
     */
    public static String getBrand() {
        String s;
        try {
            s = android.os.Build.BRAND;
        } catch (Throwable t) {
            return null;
        }
        return s;
    }

    public static String getDeviceName() {
        try {
            return android.os.Build.MODEL;
        } catch (Throwable t) {
            return "null";
        }
    }

    public static String getApiLevel() {
        try {
            return android.os.Build.VERSION.SDK;
        } catch (Throwable t) {
            return "null";
        }
    }

    public static String getVersion() {
        try {
            return android.os.Build.VERSION.RELEASE;
        } catch (Throwable t) {
            return "null";
        }
    }
}
