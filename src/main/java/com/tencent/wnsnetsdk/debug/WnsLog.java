/*
 * Static logging calls that each forward a level constant, tag, message and optional throwable to
 * the inherited trace method of one lazily created shared instance. Building that instance
 * installs a FileTracer from SERVICE_CONFIG and then runs the preference-change handler once.
 */
package com.tencent.wnsnetsdk.debug;

import android.content.SharedPreferences;

import com.tencent.wnsnetsdk.base.debug.FileTracer;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;

public final class WnsLog extends WnsTracer implements TraceLevel {
   /**
    * Volatile so that a thread reading the field outside the lock sees a fully constructed
    * instance.
    */
   public static volatile WnsLog instance;

   public WnsLog() {
      super();
      super.fileTracer = new FileTracer(SERVICE_CONFIG);
      // Runs the preference-change handler once with null preferences and key, so its setup is
      // done before the first message is traced.
      this.onSharedPreferenceChanged((SharedPreferences)null, (String)null);
   }

   /**
    * Overloads without a throwable pass null for it.
    */
   public static void d(String tag, String message) {
      getInstance().trace(TraceLevel.DEBUG, tag, message, null);
   }

   public static void d(String tag, String message, Throwable exception) {
      getInstance().trace(TraceLevel.DEBUG, tag, message, exception);
   }

   public static void e(String tag, String message) {
      getInstance().trace(TraceLevel.ERROR, tag, message, null);
   }

   public static void e(String tag, String message, Throwable exception) {
      getInstance().trace(TraceLevel.ERROR, tag, message, exception);
   }

   public static WnsLog getInstance() {
      // Double-checked locking: the outer check skips the lock once the instance exists, and the
      // inner check stops two threads that both saw null from each constructing one.
      if(instance == null) {
         synchronized(WnsLog.class) {
            if(instance == null) {
               instance = new WnsLog();
            }
         }
      }

      return instance;
   }

   public static void i(String tag, String message) {
      getInstance().trace(TraceLevel.INFO, tag, message, null);
   }

   public static void i(String tag, String message, Throwable exception) {
      getInstance().trace(TraceLevel.INFO, tag, message, exception);
   }

   public static void v(String tag, String message) {
      getInstance().trace(TraceLevel.VERBOSE, tag, message, null);
   }

   public static void v(String tag, String message, Throwable exception) {
      getInstance().trace(TraceLevel.VERBOSE, tag, message, exception);
   }

   public static void w(String tag, String message) {
      getInstance().trace(TraceLevel.WARN, tag, message, null);
   }

   public static void w(String tag, String message, Throwable exception) {
      getInstance().trace(TraceLevel.WARN, tag, message, exception);
   }
}
