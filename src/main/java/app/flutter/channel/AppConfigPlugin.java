/*
 * Answers the app_config channel with device identifiers, app version and channel data,
 * attribution data, environment switching, manifest meta-data lookups and a jump to the system
 * settings page. Most calls reply at once from DeviceUtils, AppConfig or BeaconUtils. getGAID
 * replies later through ResultCallback, and the two UTF-16 conversions hand the call and result
 * straight to Utf16Utils. The activity and its application context are captured on activity attach
 * and cleared on detach, so calls made while detached see null.
 */
package app.flutter.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.example.cupid.CupidApplication;

import com.google.gson.Gson;

import app.beacon.BeaconUtils;
import app.core.config.AppConfig;
import app.util.DeviceUtils;
import app.util2.Utf16Utils;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

public final class AppConfigPlugin extends BasePlugin {
    @Override
    public String getChannelName() {
        return "flutter_base/app_config";
    }

    /**
     * Application context of the attached activity, null while no activity is attached; it is
     * passed to the DeviceUtils helpers without a null check.
     */
    public Context context;
    public Activity activity;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        super.onAttachedToActivity(binding);
        activity = binding.getActivity();
        context = binding.getActivity().getApplicationContext();
    }

    @Override
    public void onDetachedFromActivity() {
        super.onDetachedFromActivity();
        context = null;
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "getAppsFlyerId":
                getAppsFlyerId(result);
                break;
            case "getChannelId":
                getChannelId(result);
                break;
            case "getAttributionInfo":
                getAttributionInfo(result);
                break;
            case "getUserAgent":
                getUserAgent(result);
                break;
            case "getGAID":
                getGaid(result);
                break;
            case "getImei":
                getImei(result);
                break;
            case "isDevelopMod":
                isDevelopMode(result);
                break;
            case "getAndroidId":
                getAndroidId(result);
                break;
            case "getOAID":
                getOaid(result);
                break;
            case "getQIMEI":
                getQimei(result);
                break;
            case "getIPAddr":
                getIpAddr(result);
                break;
            case "getMacAddress":
                getMacAddress(result);
                break;
            case "getVersionCode":
                getVersionCode(result);
                break;
            case "getVersionName":
                getVersionName(result);
                break;
            case "string2UTF16Byte":
                Utf16Utils.stringToUtf16Bytes(call, result);
                break;
            case "utf16Byte2String":
                Utf16Utils.utf16BytesToString(call, result);
                break;
            case "switchEnv":
                switchEnv(call, result);
                break;
            case "currentEnv":
                getCurrentEnv(result);
                break;
            case "goAppSetting":
                goAppSetting(call);
                result.success(null);
                break;
            case "getAndroidMetaData":
                getAndroidMetaData(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void getCurrentEnv(Result result) {
        result.success(AppConfig.isTestEnv());
    }

    public final void getAndroidId(Result result) {
        String out = DeviceUtils.getAndroidId(context);
        result.success(out);
    }

    public final void getChannelId(Result result) {
        result.success(DeviceUtils.getChannelIdAsInt(context));
    }

    public final void getVersionCode(Result result) {
        result.success(AppConfig.getVersionCode(context));
    }

    public final void getVersionName(Result result) {
        result.success(AppConfig.getVersionName(context));
    }

    public final void getAppsFlyerId(Result result) {
        result.success(DeviceUtils.getAppsFlyerUid(context));
    }

    public final void getMacAddress(Result result) {
        result.success(DeviceUtils.getMacAddress(context));
    }

    /**
     * Always answers false, whatever build is running.
     */
    public final void isDevelopMode(Result result) {
        result.success(false);
    }

    public final void getIpAddr(Result result) {
        result.success(DeviceUtils.getIpAddress(context));
    }

    public final void getOaid(Result result) {
        result.success(BeaconUtils.getOaid());
    }

    public final void getQimei(Result result) {
        result.success(BeaconUtils.getQimei2());
    }

    public final void getUserAgent(Result result) {
        result.success(System.getProperty("http.agent"));
    }

    /**
     * Answers DeviceUtils.getEmptyString() instead of reading any device identifier.
     */
    public final void getImei(Result result) {
        result.success(DeviceUtils.getEmptyString());
    }

    /**
     * Serialises the conversion data held by the application object to JSON when that object is a
     * CupidApplication. A missing context, another Application type or null data each answer an
     * empty string.
     */
    public final void getAttributionInfo(Result result) {
        Object app = context != null ? context.getApplicationContext() : null;

        CupidApplication cupidApp = app instanceof CupidApplication ? (CupidApplication) app : null;

        Map<String, Object> data =
            cupidApp != null ? cupidApp.getConversionData() : null;

        String res = data != null ? new Gson().toJson(data) : null;
        if (res == null) {
            res = "";
        }

        result.success(res);
    }

    /**
     * The reply is sent from DeviceUtils' callback rather than here, with null mapped to "" by
     * ResultCallback.
     */
    public final void getGaid(Result result) {
        DeviceUtils.getGaid(context, new ResultCallback<String>(result));
    }

    /**
     * Only a Boolean isTestEnv argument is applied; an absent or null value answers
     * "-1001"/"illegal_arg" and leaves the environment unchanged.
     */
    public final void switchEnv(MethodCall call, Result result) {
        Boolean isTestEnv = call.argument("isTestEnv");
        if (isTestEnv != null) {
            AppConfig.setTestEnv(isTestEnv);
            result.success(null);
        } else {
            result.error("-1001", "illegal_arg", null);
        }
    }

    /**
     * Looks up the application's manifest meta-data entry named by the call's string argument.
     * Without an attached activity it answers "0" instead.
     */
    public final void getAndroidMetaData(MethodCall call, Result result) {
        if (activity == null) {
            result.success("0");
            return;
        }
        try {
            result.success(activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA)
                .metaData
                .getString((String) call.arguments));
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is rethrown as an unchecked exception rather than being sent
            // back as a Flutter error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the notification settings screen for this app when the argument is the string
     * "notification", otherwise the app details screen.
     */
    public final void goAppSetting(@NonNull MethodCall call) {

        boolean notification = "notification".equals(call.arguments);
        Intent intent = new Intent();
        if (notification && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // From Android O the notification screen reads the package from the platform extra;
            // older releases use the app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE",
                    context != null ? context.getPackageName() : null);
            } else {
                intent.putExtra("app_package",
                    context != null ? context.getPackageName() : null);
                intent.putExtra("app_uid",
                    context != null ? context.getApplicationInfo().uid : null);
            }
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package",
                context != null ? context.getPackageName() : null, null));
        }

        // context holds the application context, and Android requires FLAG_ACTIVITY_NEW_TASK when
        // an activity is started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no attached activity nothing is launched, although onMethodCall still answers
        // success after this returns.
        if (context != null) {
            context.startActivity(intent);
        }
    }
}
