// Stand-in for the Xiaomi store's install-referrer client (a vendor store service on the device; not
// served): AppsFlyer links against it. Its listener.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
