/*
 * Drives QQ login: startLogin records the listener and sets the login type, then opens a separate
 * activity. The result arrives later through onLoginSuccess with a JSON object, or through
 * onLoginFailed with a code. A successful JSON object fills the openid, access token and expiry
 * into the shared account record before the listener's onStart runs. onCreate must supply the
 * context first, and setAccountInfo must come before startLogin because storeCallback writes into
 * accountInfo.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanteria.login.OpenSdkQQLoginActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import app.core.component.Component;
import app.core.config.AppConfig;
import app.core.executor.DelayedExecutor;
import app.core.login.LoginType;
import app.core.login.TaskListener;
import app.logging2.AppLog;

public class QqLogin extends BaseLogin implements Component, DelayedExecutor.LifecycleListener {

  public final void notifyResult(boolean isSuccess, int resultCode,
      int errorCode, String msg) {
    // With no listener the result is dropped silently.
    if (callback != null) {
      callback.onProgress(resultCode, errorCode, msg);
    }
  }

  @Override public void startLogin(TaskListener listener) {
    AppLog.info("nowloginlog", "OpenSdkQQLogin.loginQuick");
    storeCallback(listener);
    Intent intent = new Intent(context, OpenSdkQQLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override public void logout() {
    AppLog.info("acclogin_log", "OpenSdkQQLogin.logout");
    // A Tencent instance is created from the configured app id on each logout rather than kept in
    // a field.
    Tencent.createInstance(String.valueOf(AppConfig.getQqAppId()), context)
        .logout(context);
  }

  public final void storeCallback(TaskListener listener) {
    AppLog.debug("acclogin_log", "OpenSdkQQLogin  begin...");

    callback = listener;
    accountInfo.loginType = LoginType.QQ.ordinal();
  }

  public void onLoginFailed(int errCode, String errMsg) {
    AppLog.info("nowloginlog",
        "OpenSdkQQLogin.onQQLoginFail code=" + errCode + ";msg=" + errMsg);
    // Failures reach the listener as onProgress(errCode, -1, errMsg).
    notifyResult(false, errCode, -1, errMsg);
  }

  public void onLoginSuccess(JSONObject json) {
    if (accountInfo == null) {
      AppLog.info("acclogin_log", "onQQLoginOk, coreInfo = null");
      onLoginFailed(-5, "");
      return;
    }
    int ret = json.optInt("");
    String token = json.optString("access_token");
    String expire = json.optString("expires_time");
    String openId = json.optString("openid");
    accountInfo.openId = openId;
    accountInfo.accessToken = token;
    // A missing or non-numeric expires_time leaves the previous expiresTime in place.
    try {
      accountInfo.expiresTime = Long.parseLong(expire);
    } catch (NumberFormatException ignored) {
    }
    AppLog.info("nowloginlog",
        "OpenSdkQQLogin.onQQLoginOk ret=" + ret + ";openid=" + openId
            + ";access_token_empty=" + TextUtils.isEmpty(token)
            + ";expires_time=" + expire);
    // Success is reported whether or not the token is empty; the log records only that flag.
    if (callback != null) {
      callback.onStart();
    }
  }

  @Override public void onCreate(Context context) {
    this.context = context;
  }
}
