/*
 * Holds, for one network, the TCP server and the HTTP server last reached, with a timestamp. It is
 * serialized as a whole, so both ServerProfile fields must stay Serializable.
 */
package com.tencent.wnsnetsdk.session;

import java.io.Serializable;

/**
 * The servers last reached on one network, kept by RecentlyServerDataBase.
 */
public class RecentlyServerData implements Serializable {
    /**
     * A fixed version lets stored records be read back after compatible edits to the class; an
     * incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    public ServerProfile recentlyTcpServerProfile;
    public ServerProfile recentlyHttpServerProfile;
    public long timeStamp;

    public ServerProfile getRecentlyTcpServerProfile() {
        return recentlyTcpServerProfile;
    }

    public void setRecentlyTcpServerProfile(ServerProfile profile) {
        recentlyTcpServerProfile = profile;
    }

    public ServerProfile getRecentlyHttpServerProfile() {
        return recentlyHttpServerProfile;
    }

    public void setRecentlyHttpServerProfile(ServerProfile profile) {
        recentlyHttpServerProfile = profile;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
