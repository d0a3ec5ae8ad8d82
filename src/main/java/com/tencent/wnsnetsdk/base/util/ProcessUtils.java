/*
 * Works out and caches two facts about the current process: its name, and whether it is the app's
 * main process. isMainProcess compares the name from myProcessName with the application's declared
 * process name. myProcessName caches whatever obtainProcessName finds by matching this pid in the
 * running-process list. Both cached values can also be set directly, which skips the lookups.
 */
package com.tencent.wnsnetsdk.base.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    public static Object mainProcessLock = new Object();
    public static Object processNameLock = new Object();
    public static final String WNS_SERVICE = ":wnsnetservice";
    public static volatile Boolean sMainProcess;
    public static volatile String sProcessName;

    public static boolean isMainProcess(Context context) {
        // Unlocked fast path; the volatile field makes a value stored by another thread visible
        // here. Once cached, the lookup is skipped until setIsMainProcess replaces it.
        if (sMainProcess != null) {
            return sMainProcess.booleanValue();
        }
        synchronized (mainProcessLock) {
            // A null context or an unknown name returns false without caching anything, so a later
            // call tries again.
            if (context == null) {
                return false;
            }
            String processName = myProcessName(context);
            if (processName == null) {
                return false;
            }
            // Caching the comparison lets later calls take the fast path above.
            sMainProcess = Boolean.valueOf(processName.equals(context.getApplicationInfo().processName));
            return sMainProcess.booleanValue();
        }
    }

    public static boolean isWnsProcess(Context context) {
        String processName = myProcessName(context);
        // The suffix may appear anywhere in the name, and a null name counts as not the WNS
        // process.
        return processName != null && processName.contains(WNS_SERVICE);
    }

    public static void setIsMainProcess(boolean isMainProcess) {
        sMainProcess = Boolean.valueOf(isMainProcess);
    }

    public static String myProcessName(Context context) {
        // A null lookup result is stored as null too, so the next call repeats the lookup.
        if (sProcessName != null) {
            return sProcessName;
        }
        synchronized (processNameLock) {
            sProcessName = obtainProcessName(context);
            return sProcessName;
        }
    }

    public static void setProcessName(String processName) {
        sProcessName = processName;
    }

    public static String obtainProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            int myPid = android.os.Process.myPid();
            // Walks the running processes and returns the name of the entry whose pid equals this
            // process's pid. It returns null when the list is null or empty, when nothing matches,
            // or when the lookup throws.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo != null && runningAppProcessInfo.pid == myPid) {
                        return runningAppProcessInfo.processName;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
