package app.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers for the activities and plugins.
 */
public class IntentUtils {

    /**
     * null when the intent is null, has no such extra, or its extras cannot be read.
     */
    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) return null;
        try {
            return intent.getStringExtra(name);
        } catch (RuntimeException e) {
            // a malformed or foreign Parcelable in the extras throws while they are unparcelled
            return null;
        }
    }

    /**
     * Whether some installed activity can take the intent.
     */
    public static boolean canHandle(Context context, Intent intent) {
        if (context == null || intent == null) return false;
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
