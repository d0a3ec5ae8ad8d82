/*
 * Carries the raw permission names and grant codes from the fragment to the requester.
 */
package app.permission;

public interface PermissionResultListener {
  void onResult(String[] permissions, int[] grantResult);
}
