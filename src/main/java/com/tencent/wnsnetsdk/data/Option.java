/*
 * Wraps the app's wns_option SharedPreferences, opened with MODE_MULTI_PROCESS, behind static
 * getters and editor calls. Reads go straight to the stored preferences, while every put and
 * remove lands in one lazily made editor that all callers share. Nothing is stored until commit()
 * or apply() runs, and that call writes every pending change, whichever caller made it.
 */
package com.tencent.wnsnetsdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wnsnetsdk.base.Global;

/**
 * The SDK's settings, in one SharedPreferences file. The put and remove calls go to a shared
 * editor, which commit() or apply() writes.
 */
public class Option {

    public static final String PREFS_NAME = "wns_option";

    /**
     * Created once by editor() under the class lock, and volatile so every thread sees the same
     * instance.
     */
    public static volatile SharedPreferences.Editor editor;

    public static SharedPreferences prefs() {
        return Global.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    /**
     * A value put but not yet committed or applied is not seen here.
     */
    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static SharedPreferences.Editor putInt(String key, int value) {
        return editor().putInt(key, value);
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        return editor().putLong(key, value);
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        return editor().putString(key, value);
    }

    public static SharedPreferences.Editor remove(String key) {
        return editor().remove(key);
    }

    /**
     * Returns whether the write succeeded; apply() writes in the background and reports nothing.
     */
    public static boolean commit() {
        return editor().commit();
    }

    public static void apply() {
        editor().apply();
    }

    public static void startListen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }
}
