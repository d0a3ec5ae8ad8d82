/*
 * Stores two boolean switches in the private SharedPreferences file aisee_settings. Each public
 * getter and setter forwards to get or set with its own key, and those open the file through
 * prefs.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the shake switch and the internal-feedback switch. A null context (AiSee not
 * initialized) reads false and stores nothing.
 */
public class ShakeStorage {
    private static final String PREFS = "aisee_settings";
    private static final String KEY_SHAKE = "shake_state";
    private static final String KEY_INTERNAL = "internal_feedback";

    public static boolean getShakeState(Context context) {
        return get(context, KEY_SHAKE);
    }

    public static void setShakeState(Context context, boolean on) {
        set(context, KEY_SHAKE, on);
    }

    public static boolean getInternalFeedback(Context context) {
        return get(context, KEY_INTERNAL);
    }

    public static void setInternalFeedback(Context context, boolean on) {
        set(context, KEY_INTERNAL, on);
    }

    private static boolean get(Context context, String key) {
        // Short-circuits on null, so prefs never gets a null context. A key that was never set
        // also reads false.
        return context != null && prefs(context).getBoolean(key, false);
    }

    private static void set(Context context, String key, boolean value) {
        if (context != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following get already sees the new value.
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
