/*
 * Opens ShareDialog for a URL sent from Dart and reports the outcome later. The constructor
 * registers the instance as a static result callback. shareUrlToFacebook stores the Dart Result in
 * pendingResult before showing the dialog, and onActivityResult answers and clears it. The dialog
 * is shown on application.getCurrentActivity(), so the static application must be set, directly or
 * through Companion, before any share.
 */
package app.flutter.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import org.jetbrains.annotations.NotNull;

public final class SharePlugin extends BasePlugin implements CallbackManagerImpl.Callback {
  
  public final CallbackManager callbackManager = CallbackManager.Factory.create();

  /**
   * Holds at most one waiting share: it is set only when empty and cleared after any activity
   * result or a failed show.
   */
  public Result pendingResult;
  
  @NotNull
  @Override
  public String getChannelName() {
    return "share";
  }

  @NotNull
  public final CallbackManager getCallbackManager() {
    return callbackManager;
  }

  // 把 Activity 的 resultCode 转成 flutter 侧的状态码
  @Override
  public boolean onActivityResult(final int resultCode, final Intent data) {
    // Maps Activity.RESULT_OK (-1) to 0, RESULT_CANCELED (0) to 2, and any other code to 1 for
    // Dart. Returning true reports the result as handled whether or not a share was waiting.
    switch (resultCode) {
      case -1:
        if (pendingResult != null) {
          pendingResult.success(0);
        }
        break;
      case 0:
        if (pendingResult != null) {
          pendingResult.success(2);
        }
        break;
      default:
        if (pendingResult != null) {
          pendingResult.success(1);
        }
    }
    pendingResult = null;
    return true;
  }

  public final void shareUrlToFacebook(@NotNull final MethodCall call, @NotNull final Result result) {
    // The call's arguments must be the URL string itself, not a map; anything else gets "-1".
    final String url = call.arguments instanceof String ? (String) call.arguments : null;
    if (url == null) {
      result.error("-1", "invalid argument", null);
      return;
    }
    final ShareLinkContent content = new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(url))
        .build();
    // Stored before launching so the result callback can answer it. A second share started before
    // the first finishes is answered with 1 at once, and the first stays pending.
    if (pendingResult != null) {
      result.success(1);
      return;
    }
    pendingResult = result;
    try {
      ShareDialog.show(application.getCurrentActivity(), content);
    } catch (RuntimeException e) {
      // No dialog opened, so no result will clear it.
      pendingResult = null;
      throw e;
    }
  }

  @Override
  public void onMethodCall(@NotNull final MethodCall call, @NotNull final Result result) {
    final String method = call.method;
    if (method != null && method.hashCode() == 445916049 && method.equals("shareURLToFacebook")) {
      shareUrlToFacebook(call, result);
    } else {
      result.notImplemented();
    }
  }

  public static final class Companion {

    public Companion() {
    }

    public final void setApplication(@NotNull final FlutterApplication application) {
      SharePlugin.setApplication(application);
    }

  }

  @SuppressLint("StaticFieldLeak")
  public static FlutterApplication application;

  public static final void setApplication(FlutterApplication application) {
    SharePlugin.application = application;
  }

  public static final Companion companion;

  static {
    companion = new Companion();
  }

  /**
   * Registers this instance so results for that request code reach its onActivityResult; a share's
   * pendingResult is answered only by the instance that stored it.
   */
  public SharePlugin() {
    // 全局注册结果回调
    CallbackManagerImpl.registerStaticCallback(64207, this);
  }

}
