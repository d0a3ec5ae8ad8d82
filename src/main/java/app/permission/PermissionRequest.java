/*
 * Builder-style entry point for runtime permissions: after the callback, permissions and request
 * code are set, request checks which permissions are still missing. Only if some are missing does
 * it attach a PermissionFragment that reports back through onResult. Below Android M, or when
 * nothing is missing, the callback hears onAllGranted at once. onAllGranted always receives the
 * full permissions array, not just the ones that were missing.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest implements PermissionResultListener {

  public PermissionCallback callback;
  public String[] permissions;
  public int requestCode;
  public String[] missingPermissions;

  public PermissionRequest setCallback(PermissionCallback callback) {
    this.callback = callback;
    return this;
  }

  public PermissionRequest setPermissions(String[] permissions) {
    this.permissions = permissions;
    return this;
  }

  public PermissionRequest setRequestCode(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  public void request(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // missingPermissions is kept so that onResult can treat an empty reply as a denial of
      // exactly these.
      missingPermissions = getMissingPermissions(activity, permissions);
      if (missingPermissions.length > 0) {
        PermissionFragment permissionFragment = PermissionFragment.newInstance(missingPermissions);
        permissionFragment.setListener(this);
        activity.getFragmentManager()
            .beginTransaction()
            .add(permissionFragment, "RequestPermissionFragment")
            .commitAllowingStateLoss();
      } else {
        notifyAllGranted();
      }
    } else {
      notifyAllGranted();
    }
  }

  // Returns the permissions that are not granted yet.
  public final String[] getMissingPermissions(Activity activity, String... permissions) {
    // For example, for {CAMERA, RECORD_AUDIO} with only CAMERA granted, this returns
    // {RECORD_AUDIO}.
    List<String> permissionList = new ArrayList<>(1);
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(permission);
      }
    }
    return permissionList.toArray(new String[permissionList.size()]);
  }

  public final void notifyDenied(List<String> deniedList) {
    if (callback != null) {
      callback.onDenied(deniedList, requestCode);
    }
  }

  public final void notifyAllGranted() {
    if (callback != null) {
      callback.onAllGranted(permissions, requestCode);
    }
  }

  @Override public void onResult(String[] permissions, int[] grantResult) {
    List<String> deniedList = new ArrayList<>();
    // An interrupted request answers with empty arrays: nothing asked for was granted.
    if (permissions.length == 0) {
      deniedList.addAll(Arrays.asList(missingPermissions));
    }
    // grantResult is read at the same index as permissions, so the two arrays must have equal
    // length.
    for (int i = 0; i < permissions.length; i++) {
      if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
        deniedList.add(permissions[i]);
      }
    }
    // A single denial sends the whole denied list to onDenied instead of calling onAllGranted.
    if (deniedList.isEmpty()) {
      notifyAllGranted();
    } else {
      notifyDenied(deniedList);
    }
  }
}
