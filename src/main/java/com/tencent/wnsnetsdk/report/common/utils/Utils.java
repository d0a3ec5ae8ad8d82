/*
 * Static helpers for report code: URL-encoding report fields, reading and caching the device IMEI,
 * finding a process name by pid, and formatting timestamps. Failures are caught and turned into an
 * empty string, null or "UNKNOWN" rather than thrown.
 */
package com.tencent.wnsnetsdk.report.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.wnsnetsdk.report.common.SDKBaseInfo;
import com.tencent.wnsnetsdk.util.TextUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Utils
{
  public static String sImei = "";
  
  public static String changeStrToReport(String text)
  {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    try
    {
      // An encoding failure also yields "", the same as empty input, so callers always get a
      // non-null string.
      return URLEncoder.encode(text, "UTF-8");
    }
    catch (Throwable e)
    {
      return "";
    }
  }
  
  public static String getIMEI()
  {
    // Once a value is cached, including the "UNKNOWN" fallback, the cache is non-empty and the
    // telephony lookup never runs again.
    if (TextUtil.isEmpty(sImei))
    {
      String imei = "";
      try
      {
        TelephonyManager telephonyManager = (TelephonyManager)SDKBaseInfo.getAppContext().getSystemService("phone");
        // API 26 and later use getImei, and older releases use getDeviceId. Any exception, such as
        // a SecurityException without phone permission, is swallowed and leaves imei empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          imei = telephonyManager.getImei();
        } else {
          imei = telephonyManager.getDeviceId();
        }
      }
      catch (Throwable e)
      {
      }
      if (!TextUtils.isEmpty(imei)) {
        sImei = imei;
      }
      if (TextUtils.isEmpty(sImei)) {
        sImei = "UNKNOWN";
      }
    }
    return sImei;
  }
  
  // Reads the process name from /proc/<pid>/cmdline
  public static String getProcessName(int pid)
  {
    String cmdlinePath = "/proc/" + pid + "/cmdline";
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(cmdlinePath));
      // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
      // buffer. trim removes every character at or below a space, which includes trailing NUL
      // bytes.
      String processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      return processName;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (reader != null) {
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
  
  public static String getProcessName(Context context, int pid)
  {
    Object service = context.getSystemService("activity");
    ActivityManager activityManager = null;
    if (service != null) {
      try
      {
        activityManager = (ActivityManager)service;
      }
      catch (Throwable e)
      {
        e.printStackTrace();
        activityManager = null;
      }
    }
    if (activityManager == null) {
      return null;
    }
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if ((processes != null) && (processes.size() > 0))
    {
      int count = processes.size();
      // Returns the processName of the first entry whose pid matches. It returns null when the
      // list is null or empty, or when no entry matches.
      for (int i = 0; i < count; i++)
      {
        ActivityManager.RunningAppProcessInfo processInfo = processes.get(i);
        if ((processInfo != null) && (processInfo.pid == pid)) {
          return processInfo.processName;
        }
      }
    }
    return null;
  }
  
  public static String getStringDate(long timeMillis, String pattern)
  {
    try
    {
      // An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
      // which is caught so the method returns "". The time is formatted in the device's default
      // time zone.
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timeMillis);
      return format.format(calendar.getTime());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }
}
