// Stand-in for the Xiaomi store's install-referrer client (a vendor store service; not served):
// the details it would hand out. This device has no such store, so there are none.
package com.miui.referrer.api;

public final class GetAppsReferrerDetails {
    public String getInstallReferrer() {
        return null;
    }

    public String getInstallVersion() {
        return null;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }
}
