package app.util2;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import app.network.NetworkState;

public final class NetworkChecker {
    public static final NetworkChecker instance = new NetworkChecker();

    /**
     * Same as isConnectedToType with type 0, so the result depends on how NetworkState treats type
     * 0.
     */
    public final boolean isNetworkAvailable(@NotNull Context context) {
        return isConnectedToType(context, 0);
    }

    public final boolean isConnected(@NotNull Context context) {
        return NetworkState.isConnected(context);
    }

    public final boolean isConnectedToType(@NotNull Context context, int type) {
        return NetworkState.isConnectedTo(context, type);
    }
}
