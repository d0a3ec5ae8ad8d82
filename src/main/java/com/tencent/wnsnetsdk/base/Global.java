/*
 * init stores the context, host callbacks and parameters in volatile static fields, which the
 * other methods then read. Most helpers call the context directly, so calling them before init
 * throws a NullPointerException. getApplicationContext returns null instead, and isMainProcess
 * returns true. init doesn't set iWnsLog or logcatEnable, which are read through their getters.
 */
package com.tencent.wnsnetsdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.tencent.wnsnetsdk.base.util.ProcessUtils;
import com.tencent.wnsnetsdk.log.IWnsLog;

import java.io.File;
import java.util.Map;

/**
 * Process-wide state of the SDK: the application context, the host's callbacks and the init
 * parameters. Global.init must run before any other SDK call.
 */
public class Global {

    /**
     * What the host app supplies to the SDK.
     */
    public interface HostInterface {
        int getForegroundNotiIcon();

        File getWnsLogPath();

        void setCrashReportUserID(String userId);

        void mailLog(String subject, String extraContent);

        void showDialog(String title, String content);

        AbstractZZReport getZZReport();

        int getVersionCode();

        String getVersionName();

        Map<String, String> getBusiDeviceinfos();
    }

    /**
     * Scene reporter the host may supply through HostInterface.getZZReport.
     */
    public static abstract class AbstractZZReport {
        public abstract void addSceneRecord(int iScene, String sUserInfo, long lStartFwdTime);

        public abstract void endSceneRecord(int iScene);

        public abstract void reportSimpleScene(int iScene, String sUserInfo, long lFwdTime);

        public abstract void reportToSvr();

        public abstract void startSceneRecord(int iScene);
    }

    /**
     * Stored as given. getApplicationContext derives the application context from it on each call.
     */
    public static volatile Context context;
    public static volatile HostInterface hostInterface;
    public static volatile GlobalInitParam initParam;
    public static volatile IWnsLog iWnsLog;
    /**
     * False until something assigns the public field directly, since nothing shown sets it.
     */
    public static volatile boolean logcatEnable = false;

    public static void init(Context ctx, HostInterface host, GlobalInitParam param) {
        context = ctx;
        hostInterface = host;
        initParam = param;
        // A null param skips the default DNS set-up. That leaves initParam null for later readers.
        if (param != null) {
            // Takes the access domain from the init parameters and hands it to IpInfoManager as
            // the default DNS.
            com.tencent.wnsnetsdk.config.IpInfoManager.setDefaultDns(param.getAccessDomain());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static Looper getMainLooper() {
        return context.getMainLooper();
    }

    public static HostInterface getHostInterface() {
        return hostInterface;
    }

    public static ComponentName startService(Intent intent) {
        return context.startService(intent);
    }

    public static boolean stopService(Intent intent) {
        return context.stopService(intent);
    }

    public static boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return context.bindService(intent, conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        context.unbindService(conn);
    }

    public static void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public static boolean isMainProcess() {
        // With no context yet, this process counts as the main one.
        return context == null || ProcessUtils.isMainProcess(context);
    }

    public static boolean isLogcatEnable() {
        return logcatEnable;
    }

    public static IWnsLog getIWnsLog() {
        return iWnsLog;
    }
}
