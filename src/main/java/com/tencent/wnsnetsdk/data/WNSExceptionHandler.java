/*
 * Crash handler. When a thread throws an uncaught exception, it logs the message and stack trace
 * as an error. It then logs an info report with the device model, the SDK level, the local time,
 * the trace again and a memory snapshot. Finally it passes the exception on to the handler that
 * was the process default when this class was initialised. getMemoryInfo builds the snapshot from
 * the Runtime totals and from the per-process Debug.MemoryInfo counters.
 */
package com.tencent.wnsnetsdk.data;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;
import android.text.format.Time;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WNSExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public static String  TAG            = WNSExceptionHandler.class.getName();
    /** 系统默认的UncaughtException处理类 */
    public static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread
                                                                          .getDefaultUncaughtExceptionHandler(); 

    /** Mib */
    private String toMib(int bytes)
    {
        // Debug.MemoryInfo counters are in kilobytes, so dividing by 1024 gives megabytes. For
        // example, 20480 prints as 20.00MB.
        return String.format("%.2fMB", ((double) bytes) / 1024);
    }

    private String toMib(Context ctx, long bytes)
    {
        // Runtime values are in bytes, so they go to the platform formatter, which chooses the
        // unit itself.
        return Formatter.formatFileSize(ctx, bytes);
    }

    public String getMemoryInfo(Context context)
    {
        String info = "";
        // Any exception while gathering ends the collection, and the lines built up to that point
        // are returned.
        try
        {
            info += "\ntotalMemory()=" + toMib(context, Runtime.getRuntime().totalMemory());// 返回 Java 虚拟机中的内存总量。 
            info += "\nmaxMemory()=" + toMib(context, Runtime.getRuntime().maxMemory());// 返回 Java 虚拟机试图使用的最大内存量。    
            info += "\nfreeMemory()=" + toMib(context, Runtime.getRuntime().freeMemory());

            Debug.MemoryInfo mi = new Debug.MemoryInfo();
            // Fills mi with the memory counters of the current process.
            Debug.getMemoryInfo(mi);

            info += "\ndbg.mi.dalvikPrivateDirty=" + toMib(mi.dalvikPrivateDirty);
            info += "\ndbg.mi.dalvikPss=" + toMib(mi.dalvikPss);
            info += "\ndbg.mi.dalvikSharedDirty=" + toMib(mi.dalvikSharedDirty);
            info += "\ndbg.mi.nativePrivateDirty=" + toMib(mi.nativePrivateDirty);
            info += "\ndbg.mi.nativePss=" + toMib(mi.nativePss);
            info += "\ndbg.mi.nativeSharedDirty=" + toMib(mi.nativeSharedDirty);
            info += "\ndbg.mi.otherPrivateDirty=" + toMib(mi.otherPrivateDirty);
            info += "\ndbg.mi.otherPss" + toMib(mi.otherPss);
            info += "\ndbg.mi.otherSharedDirty=" + toMib(mi.otherSharedDirty);
            info += "\nTotalPrivateDirty=" + toMib(mi.getTotalPrivateDirty());
            info += "\nTotalPss=" + toMib(mi.getTotalPss());
            info += "\nTotalSharedDirty=" + toMib(mi.getTotalSharedDirty());

        } catch (Exception e)
        {

        }
        return info;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace is rendered once into sw and reused for both log calls.
        ex.printStackTrace(pw);

        WnsLogUtils.e("CrashHandler", ex.getMessage()+"\n"+ sw.toString());

        Time t = new Time();
        t.setToNow(); // 取得系统时间。

        String mPhoneModel = "PHONE_MODEL:" + this.mPhoneModel + "\t\n";// 手机型号

        String mPhoneSdk = "ANDROID_SDK:" + this.mPhoneSdk + "\t\n";// 操作系统版本号

        // Gives the local time as year-month-day hour:minute:second.
        String mCrashTime = t.format("%Y-%m-%d %H:%M:%S") + "\t\n"; // 崩溃时间
        String mStackTrace = sw.toString();
        // Global.getContext supplies the Context that the byte formatter needs.
        String memoryInfo = getMemoryInfo(Global.getContext());

        // 写入日志，便于调试查看
        WnsLogUtils.i(TAG, "\t\n==================LOG=================\t\n" + mPhoneModel + mPhoneSdk + mCrashTime
                + mStackTrace + "\t\n==================MemoryInfo=================\t\n" + memoryInfo
                + "\t\n--------------------------------------\t\n");

        try
        {
            // Waits one second before handing on the exception. An interrupt ends the wait early
            // and is ignored.
            Thread.sleep(1000);//线程暂停1秒，单位毫秒
        } catch (InterruptedException e)
        {
        }

        // The previous default handler is captured during class initialisation, which happens
        // before any instance can be installed. It receives the crash last, so its usual handling
        // still runs after the logs are written.
        sDefaultHandler.uncaughtException(thread, ex);
    }
   

    /** 保存手机型号 */
    public String mPhoneModel = android.os.Build.MODEL;
    /** 保存手机SDK版本 */
    public String mPhoneSdk = android.os.Build.VERSION.SDK;
}
