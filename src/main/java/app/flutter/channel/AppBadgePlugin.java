/*
 * Answers the app_badge channel with network-state checks from NetworkChecker. clearBadgeNum
 * returns network availability, isAppBadgeSupported returns connectivity, and setBadgeNum returns
 * whether the device is connected to the network type given as an Integer argument. All three pass
 * the static application, which must be set through setApplication or Companion before a call
 * arrives.
 */
package app.flutter.channel;

import android.app.Application;

import app.util2.NetworkChecker;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

public final class AppBadgePlugin extends BasePlugin {

    public static Application application;

    @Override
    public String getChannelName() {
        return "flutter_base/app_badge";
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "clearBadgeNum":
                clearBadgeNum(call, result);
                break;
            case "setBadgeNum":
                setBadgeNum(call, result);
                break;
            case "isAppBadgeSupported":
                isAppBadgeSupported(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void clearBadgeNum(MethodCall call, Result result) {
        result.success(
            NetworkChecker.instance.isNetworkAvailable(application));
    }

    public final void isAppBadgeSupported(MethodCall call, Result result) {
        result.success(
            NetworkChecker.instance.isConnected(application));
    }

    public final void setBadgeNum(MethodCall call, Result result) {
        Object arg = call.arguments;
        // Any argument other than an Integer, including null, answers error "-1" without querying
        // NetworkChecker.
        if (arg instanceof Integer) {
            int type = (Integer) arg;
            result.success(
                NetworkChecker.instance.isConnectedToType(application, type));
        } else {
            result.error("-1", "error arg type", null);
        }
    }

    /**
     * Static holder whose setApplication only forwards to AppBadgePlugin.setApplication.
     */
    public static final class Companion {
        public Companion() {
        }

        public final void setApplication(Application application) {
            AppBadgePlugin.setApplication(application);
        }

    }

    public static final void setApplication(Application application) {
        AppBadgePlugin.application = application;
    }

    public static final Companion Companion = new Companion();
}
