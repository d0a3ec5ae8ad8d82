/*
 * Callback a web view implements to receive routed activity results.
 */
package io.flutter.plugins.webviewflutter.ext;

import android.content.Intent;

public interface ExWebViewActivityResultListener {
    void onActivityResult(ExWebViewRequestType type, int resultCode, Intent data);
}
