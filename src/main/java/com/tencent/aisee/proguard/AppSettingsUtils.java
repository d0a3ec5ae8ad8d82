package com.tencent.aisee.proguard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of an app, where the user can grant permissions.
 */
public class AppSettingsUtils {
    public static void openAppSettings(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
