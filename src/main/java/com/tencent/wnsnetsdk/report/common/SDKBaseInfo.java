/*
 * Holds process-wide static report settings: process id, package name, process name with its
 * suffix, a background report Handler, and the app's version code and label. initSDKBaseInfo fills
 * these fields and must run before getReportHandler returns a non-null Handler. The version code
 * and label are filled later by a task on that Handler's thread, so readers can see 0 and "" until
 * the task has run.
 */
package com.tencent.wnsnetsdk.report.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.report.common.utils.PlatformUtil;
import com.tencent.wnsnetsdk.util.TextUtil;

public class SDKBaseInfo {
    public static final String TAG = "SDKBaseInfo";
    public static Handler reportHandler;
    public static String appLabelName = "";
    public static int appVersionCode = 0;
    public static String bundle = "";
    public static int sPid = -1;
    public static String sProcessName = "";
    public static String sProcessNameSubfix = "";
    public static boolean isTestMode = false;

    public static Context getAppContext() {
        return Global.getApplicationContext();
    }

    public static String getBundle() {
        return bundle;
    }

    public static String getProcessNameSubfix() {
        // When no suffix is cached, it is derived from sProcessName: "com.app:push" gives "push",
        // and a main process such as "com.app" with no colon gives "".
        if (TextUtil.isEmpty(sProcessNameSubfix)) {
            if (TextUtil.isEmpty(sProcessName) || !sProcessName.contains(":")) {
                return "";
            }
            int index = sProcessName.indexOf(":");
            return sProcessName.substring(index + 1);
        }
        return sProcessNameSubfix;
    }

    public static Handler getReportHandler() {
        return reportHandler;
    }

    public static void initSDKBaseInfo() {
        isTestMode = false;

        sPid = android.os.Process.myPid();
        Context context = Global.getApplicationContext();
        bundle = context.getPackageName();
        sProcessName = PlatformUtil.getProcessName(context, bundle);
        // This runs after sProcessName is set because the suffix is derived from it while the
        // cached suffix is still empty.
        sProcessNameSubfix = getProcessNameSubfix();

        // A background-priority thread whose Looper backs reportHandler, so posted report work
        // stays off the calling thread.
        HandlerThread thread = new HandlerThread("HLAcc_Report", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        reportHandler = new Handler(thread.getLooper());

        // Package info is loaded off the caller's thread
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any failure from the package manager is swallowed, leaving appVersionCode at 0
                // and appLabelName at "".
                try {
                    Context c = Global.getApplicationContext();
                    PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                    appVersionCode = info.versionCode;
                    appLabelName = info.applicationInfo.loadLabel(c.getPackageManager()).toString();
                } catch (Throwable e) {
                }
            }
        });
    }

    public static boolean isTestMode() {
        return isTestMode;
    }
}
