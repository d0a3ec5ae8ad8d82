/*
 * Starts Facebook login by opening a separate activity and, when a LoginResult is handed back,
 * copies the token's user id, token string and expiry into the shared account record. onCreate
 * must run first so that context exists, and setAccountInfo must run before startLogin, since
 * storeCallback writes the login type into accountInfo. Success is reported through the stored
 * listener's onStart, and every failure goes through onFailure as onProgress(code, -1, msg).
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanteria.login.FacebookLoginActivity;

import app.core.component.Component;
import app.core.login.LoginType;
import app.core.login.TaskListener;
import app.logging2.AppLog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FacebookLogin extends BaseLogin implements Component {

  @Override public void startLogin(TaskListener listener) {
    AppLog.info("nowloginlog", "Facebook 登录..loginQuick()");
    storeCallback(listener);
    Intent intent = new Intent(context, FacebookLoginActivity.class);
    // NEW_TASK is needed because context can be a non-activity context, such as the application
    // context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override public void logout() {
    LoginManager.getInstance().logOut();
  }

  public final void storeCallback(TaskListener listener) {
    callback = listener;
    accountInfo.loginType = LoginType.FACEBOOK.ordinal();
  }

  public void onFailure(int errCode, String msg) {
    AppLog.info("acclogin_log", "Facebook 失败..code: " + errCode + " msg: "+ msg);
    if (callback == null) {
      AppLog.warn("acclogin_log", "");
      return;
    }
    callback.onProgress(errCode, -1, msg);
  }

  public void onLoginResult(LoginResult loginResult) {
    AppLog.info("acclogin_log",
        "Facebook 回包成功, loginResult == null : " + (loginResult == null));

    // Code -5 means there is no result or no account record; -6 below means the token lacks a user
    // id or a token string.
    if (loginResult == null || accountInfo == null) {
      onFailure(-5, "");
      return;
    }

    if (TextUtils.isEmpty(loginResult.getAccessToken().getUserId()) || TextUtils.isEmpty(
        loginResult.getAccessToken().getToken())) {
      onFailure(-6, "");
      return;
    }
    accountInfo.openId = loginResult.getAccessToken().getUserId();
    accountInfo.accessToken = loginResult.getAccessToken().getToken();
    // The expiry is taken from the token itself, as epoch milliseconds of its Expires date.
    accountInfo.expiresTime = loginResult.getAccessToken().getExpires().getTime();
    AppLog.info("acclogin_log",
        accountInfo.openId + " Token: <hidden>");
    if (callback == null) {
      AppLog.warn("acclogin_log", "Facebook 登录成功, 回调接口为空.");
      return;
    }
    callback.onStart();
  }

  @Override public void onCreate(Context context) {
    this.context = context;
  }
}
