package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanteria.login.FacebookLoginActivity;

import app.core.component.Component;
import app.core.login.LoginType;
import app.core.login.TaskListener;
import app.logging2.AppLog;
import e.i.j0.i_2;
import e.i.j0.j_2;

public class FacebookLogin extends BaseLogin implements Component {

  @Override public void startLogin(TaskListener listener) {
    AppLog.info("nowloginlog", "Facebook 登录..loginQuick()");
    storeCallback(listener);
    Intent intent = new Intent(context, FacebookLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override public void logout2() {
    i_2.e().r();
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

  public void onLoginResult(j_2 loginResult) {
    AppLog.info("acclogin_log",
        "Facebook 回包成功, loginResult == null : " + (loginResult == null));

    if (loginResult == null || accountInfo == null) {
      onFailure(-5, "");
      return;
    }

    if (TextUtils.isEmpty(loginResult.a().r()) || TextUtils.isEmpty(
        loginResult.a().p())) {
      onFailure(-6, "");
      return;
    }
    accountInfo.openId = loginResult.a().r();
    accountInfo.accessToken = loginResult.a().p();
    accountInfo.expiresTime = loginResult.a().j().getTime();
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
