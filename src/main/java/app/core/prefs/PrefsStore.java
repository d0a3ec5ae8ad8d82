/*
 * Wraps one private SharedPreferences file opened by init, which must run before any other method
 * or prefs is null. Writes use apply, so the new value can be read at once while the disk write
 * happens later.
 */
package app.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The app's key/value settings in SharedPreferences; byte arrays are kept as Base64.
 */
public final class PrefsStore {

    private static SharedPreferences prefs;

    private PrefsStore() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putBytes(String key, byte[] value) {
        // NO_WRAP leaves out line breaks, and getBytes decodes with the same flag.
        prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    /** null when nothing is kept under the key. */
    public static byte[] getBytes(String key) {
        String value = prefs.getString(key, null);
        // A stored string that is not valid Base64 makes decode throw IllegalArgumentException.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
