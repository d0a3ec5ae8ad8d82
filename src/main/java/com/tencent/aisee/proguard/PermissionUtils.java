/*
 * Checks runtime permissions with ContextCompat. The one-argument form picks the media permissions
 * for the running API level and collects those not yet granted. From an Activity it asks for them,
 * and the answer arrives later in that activity's permission-result callback.
 */
package com.tencent.aisee.proguard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks. The one-argument form checks the media permissions the attachment picker
 * needs and, from an activity, asks for the missing ones with request code 6.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 6;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context) {
        // From API 33 (TIRAMISU), the separate image and video read permissions replace the
        // external-storage pair. Below it, both read and write external storage are required.
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only an Activity can show the system request dialog. Any other context just gets false
        // back.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Also returns false right after a request, so the caller must wait for the permission
        // result before trying again.
        return false;
    }
}
