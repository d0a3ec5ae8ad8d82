/*
 * Wraps the ShortcutBadger library in a stateless singleton. One method reports whether the
 * launcher supports badge counts, one sets the app icon's badge number, and one sets that number
 * to zero.
 */
package app.util2;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class NetworkChecker {
    public static final NetworkChecker instance = new NetworkChecker();

    /**
     * Same as isConnectedToType with count 0, which clears the badge.
     */
    public final boolean isNetworkAvailable(@NotNull Context context) {
        return isConnectedToType(context, 0);
    }

    public final boolean isConnected(@NotNull Context context) {
        return ShortcutBadger.isBadgeCounterSupported(context);
    }

    public final boolean isConnectedToType(@NotNull Context context, int type) {
        // The int is used directly as the badge count, and the returned flag is ShortcutBadger's
        // own success result.
        return ShortcutBadger.applyCount(context, type);
    }
}
