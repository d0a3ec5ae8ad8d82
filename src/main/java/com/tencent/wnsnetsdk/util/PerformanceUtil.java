/*
 * Reads and caches device performance figures: the maximum CPU frequency of cpu0, the processor
 * count and the total memory in bytes. The first two come from shell commands run through
 * Console.execute, the processor count from the Java runtime. For the frequency and memory caches,
 * 0 means not yet queried and -1 means a query was started but produced no value.
 */
package com.tencent.wnsnetsdk.util;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.os.Console;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * 性能（cpu和memory）信息.
 */
public class PerformanceUtil {
    public static final String TAG = "PerformanceUtil";

    public static volatile long sCpuFrequence = 0;
    public static volatile long sTotalMemo = 0;
    public static int sCoreNum = 0;


    /**
     * @brief 获取cpu频率.
     * @return cpu频率.
     */
    public static long getCpuFrequence() {
        // Any nonzero cached value, including -1 from an earlier failure, is returned without
        // running the command again.
        if (sCpuFrequence != 0) {
            return sCpuFrequence;
        }

        // Marked -1 before querying, so a failed or empty read stays cached as -1.
        sCpuFrequence = -1;

        BufferedReader reader = null;
        try {
            final String cmdResult = Console.execute(
                    "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", 500);

            if (cmdResult == null) {
                return -1;
            }

            reader = new BufferedReader(new StringReader(cmdResult));
            final String maxFreq = reader.readLine();

            // An empty first line leaves the cached -1; a non-numeric line throws from parseLong,
            // is caught and returns -1.
            if (!TextUtils.isEmpty(maxFreq)) {
                sCpuFrequence = Long.parseLong(maxFreq);
            }

            return sCpuFrequence;
        }catch (Throwable e) {
            WnsLogUtils.autoTrace(TraceLevel.ERROR, TAG, "", e);
            return -1;
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    WnsLogUtils.autoTrace(TraceLevel.ERROR, TAG, "", e);
                }
            }
        }
    }


    public static int getNumCores() {
        // Cached in a plain static field; concurrent first calls may each compute the same value.
        if (sCoreNum == 0) {
            sCoreNum = Runtime.getRuntime().availableProcessors();
        }

        return sCoreNum;
    }


    /**
     * @brief 获取内存大小, 单位字节.
     * @return 内存大小, 单位字节.
     */
    public static long getTotalMemory() {
        if (sTotalMemo == 0) {
            // Set to -1 up front, so any failure below leaves -1 cached and is not retried.
            sTotalMemo = -1;
            try {
                String firstLine;
                String[] fields;
                final String cmdResult = Console.execute(
                        "cat /proc/meminfo", 500);

                if (cmdResult == null) {
                    return sTotalMemo;
                }

                BufferedReader reader = new BufferedReader(
                        new StringReader(cmdResult), 8192);
                firstLine = reader.readLine();
                if (firstLine != null) {
                    fields = firstLine.split("\\s+");
                    // The first /proc/meminfo line reports total memory in kB as its second field,
                    // e.g. "MemTotal: 3887104 kB" gives 3887104 * 1024 = 3980394496 bytes.
                    sTotalMemo = Long.parseLong(fields[1]) * 1024;
                }
                reader.close();
            } catch (Throwable e) {
                WnsLogUtils.autoTrace(TraceLevel.ERROR, TAG, "", e);
            }

        }

        return sTotalMemo;
    }
}
