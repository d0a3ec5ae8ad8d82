/*
 * An immutable snapshot of a connection. sameAs compares all three fields, counting two null APN
 * names as equal, and updateState in NetworkDash uses it to decide whether listeners hear of a
 * change.
 */
package com.tencent.wnsnetsdk.base.os.info;

/**
 * A snapshot of the connection: whether one is up, its type and APN name.
 */
public class NetworkState {

    public final boolean connected;
    public final NetworkType type;
    public final String apnName;

    public NetworkState(boolean connected, NetworkType type, String apnName) {
        this.connected = connected;
        this.type = type;
        this.apnName = apnName;
    }

    public boolean isConnected() {
        return connected;
    }

    public NetworkType getType() {
        return type;
    }

    public String getApnName() {
        return apnName;
    }

    public boolean sameAs(NetworkState o) {
        // For example, two Wi-Fi states with null APNs are the same, while "cmnet" changing to
        // "cmwap" on 4G counts as different.
        return o != null && connected == o.connected && type == o.type
                && (apnName == null ? o.apnName == null : apnName.equals(o.apnName));
    }

    @Override
    public String toString() {
        return "NetworkState[connected=" + connected + ", type=" + type + ", apn=" + apnName + "]";
    }
}
