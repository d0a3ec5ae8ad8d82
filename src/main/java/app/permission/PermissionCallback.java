/*
 * Receives the outcome of a permission request, tagged with the caller's request code.
 */
package app.permission;

import java.util.List;

public interface PermissionCallback {
  void onAllGranted(String[] permissions, int requestCode);

  void onDenied(List<String> deniedPermissions, int requestCode);
}
