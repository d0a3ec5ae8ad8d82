/*
 * Static facade over one shared MultiProcessStorageImpl: init builds its preferences storage
 * module, and each getter, setter and remove reaches that module through getStorageModule. Until
 * init has run, the module is null, so reads return the caller's default and writes and removals
 * do nothing. Reads also fall back to the default when the module throws. Writes let exceptions
 * through to the caller.
 */
package com.tencent.component.core.multiprocessstorage;

import android.content.Context;

/**
 * Encapsulate the API of private storage interface for using convenient. We recommend
 * using interface of this center class instead of storage module directly.
 *
 */
public class MultiProcessStorageCenter {

    public final static String TAG = "MultiProcessStorageCenter";

    /**
     * This is the single shared instance. Its module stays null until init runs, and the null
     * checks in every method below rely on that.
     */
    public static MultiProcessStorageImpl sMultiProcessStorageImpl = new MultiProcessStorageImpl();

    /**
     * just call when launching application.
     */
    public static void init(Context context) {
        // This sets the provider authority and creates a new storage module. Calling init again
        // replaces the module that was held before.
        sMultiProcessStorageImpl.init(context);
    }

    public static boolean getBoolean(String key,
                                     boolean defValue) {
        // Before init, the module is null, so the default is returned without touching storage.
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return defValue;
        }
        try {
            // Any exception from the module read is swallowed. Callers cannot tell a failed read
            // from a stored value equal to defValue.
            return sMultiProcessStorageImpl.getStorageModule().getBoolean(key);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static float getFloat(String key,
                                 float defValue) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return defValue;
        }
        // The float read has the same fallback: a null module or a thrown exception both yield
        // defValue.
        try {
            return sMultiProcessStorageImpl.getStorageModule().getFloat(key);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int getInt(String key, int defValue) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return defValue;
        }
        try {
            // If the module throws, defValue is returned, for example 0 when the caller passes 0.
            return sMultiProcessStorageImpl.getStorageModule().getInt(key);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static long getLong(String key, long defValue) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return defValue;
        }
        try {
            return sMultiProcessStorageImpl.getStorageModule().getLong(key);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static String getString(String key, String defValue) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return defValue;
        }
        try {
            return sMultiProcessStorageImpl.getStorageModule().getString(key);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static void putBoolean(String key, boolean value) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        // Unlike the getters, this call has no try/catch, so an exception from the module reaches
        // the caller.
        sMultiProcessStorageImpl.getStorageModule().put(key, value);
    }

    public static void putFloat(String key, float value) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        sMultiProcessStorageImpl.getStorageModule().put(key, value);
    }

    public static void putInt(String key, int value) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        sMultiProcessStorageImpl.getStorageModule().put(key, value);
    }

    public static void putLong(String key, long value) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        sMultiProcessStorageImpl.getStorageModule().put(key, value);
    }

    public static void putString(String key, String value) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        sMultiProcessStorageImpl.getStorageModule().put(key, value);
    }

    public static void remove(String key) {
        if (sMultiProcessStorageImpl.getStorageModule() == null) {
            return;
        }
        // Only remove locks on the impl object. Reads and puts never take this lock, and any
        // failure inside is ignored.
        synchronized (sMultiProcessStorageImpl) {
            try {
                sMultiProcessStorageImpl.getStorageModule().remove(key);
            } catch (Exception e) {
            }
        }
    }

}
