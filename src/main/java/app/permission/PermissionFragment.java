/*
 * A headless fragment that asks the system for the permissions passed in its arguments, forwards
 * the raw result to its listener, then removes itself.
 */
package app.permission;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

public class PermissionFragment extends Fragment {
  public PermissionResultListener listener;

  public static PermissionFragment newInstance(String[] missingPermissions) {
    PermissionFragment fragment = new PermissionFragment();
    Bundle bundle = new Bundle();
    bundle.putStringArray("permission_list", missingPermissions);
    fragment.setArguments(bundle);
    return fragment;
  }

  public final void release() {
    listener = null;
    // release also runs from onDestroy, when the fragment may already be detached, so removal is
    // only attempted while it is added.
    if (getActivity() != null && isAdded()) {
      getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }

  public void setListener(PermissionResultListener listener) {
    this.listener = listener;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() == null) {
      release();
      return;
    }

    String[] list = getArguments().getStringArray("permission_list");

    // Runtime requests exist only from Android M; below that, or without a list, the fragment
    // removes itself without calling the listener.
    if (list != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The fixed request code 1 is internal; the caller's own code is kept by PermissionRequest.
      requestPermissions(list, 1);
    } else {
      release();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    release();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (listener != null) {
      listener.onResult(permissions, grantResults);
    }
    release();
  }
}
