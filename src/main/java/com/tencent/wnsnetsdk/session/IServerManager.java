package com.tencent.wnsnetsdk.session;

/**
 * Chooses the servers a session tries: reset gives the first batch, getNext the next ones after a
 * failure (null when none is left), save keeps a server that worked.
 */
public abstract class IServerManager {
    public abstract ServerProfile[] reset(boolean isInBackground, boolean resetTry);

    public abstract ServerProfile[] getNext(ServerProfile serverProfile, int failReason);

    public abstract boolean save(ServerProfile serverProfile);

    public abstract boolean isNeedReset();

    public abstract boolean isSupport();
}
