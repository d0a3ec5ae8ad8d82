// Stand-in for the Xiaomi store's install-referrer client (a vendor store service on the device; not
// served), which AppsFlyer links against: there is no such store here, so the connection answers
// "service unavailable" and the client is never ready.
package com.miui.referrer.api;

import android.content.Context;

public final class GetAppsReferrerClient {
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public boolean isReady() {
        return false;
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("not connected");
    }

    public void endConnection() {
    }
}
