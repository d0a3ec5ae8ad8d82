package app.login;

import android.content.Context;
import android.content.Intent;

import com.lanteria.login.GoogleLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.core.component.Component;
import app.core.login.LoginType;
import app.core.login.ResourceIds;
import app.core.login.TaskListener;
import app.logging2.AppLog;

public class GoogleLogin extends BaseLogin implements Component {

  // 28 days
  public static long EXPIRY_MILLIS = 28 * 24 * 3600 * 1000l;

  @Override public void startLogin(TaskListener listener) {
    AppLog.info("nowloginlog", "Google 登录..loginQuick()");
    storeCallback(listener);
    Intent intent = new Intent(context, GoogleLoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override public void logout2() {
    if (context == null) {
      return;
    }

    GoogleSignInOptions.a builder =
        new GoogleSignInOptions.a(GoogleSignInOptions.q);
    builder.d(context.getString(ResourceIds.default_web_client_id));
    builder.g(context.getString(ResourceIds.default_web_client_id));
    builder.b();
    GoogleSignInOptions gso = builder.a();
    e.k.a.e.b.a.h.a.b(context, gso).n();
    checkLastSignedIn(context);
  }

  public final void storeCallback(TaskListener listener) {
    callback = listener;
    accountInfo.loginType = LoginType.GOOGLE.ordinal();
  }

  public final void checkLastSignedIn(Context context) {
    if (e.k.a.e.b.a.h.a.c(context) == null) {
      AppLog.info("acclogin_log", "");
    } else {
      AppLog.info("acclogin_log", "");
    }
  }

  public void onFailure(int errCode, String msg) {
    AppLog.info("acclogin_log", "Google 失败..code: " + errCode + " msg: " + msg);
    if (callback == null) {
      AppLog.warn("acclogin_log", "");
      return;
    }
    callback.onProgress(errCode, -1, msg);
  }

  public void onSignInSuccess(GoogleSignInAccount account) {
    AppLog.info("acclogin_log",
        "Google 回包成功, account == null : " + (account == null));

    if (account == null || accountInfo == null) {
      onFailure(-5, "");
      return;
    }
    accountInfo.openId = account.W();
    accountInfo.accessToken = account.X();
    accountInfo.expiresTime = System.currentTimeMillis() + EXPIRY_MILLIS;
    AppLog.info("acclogin_log", account.W() + " Token: <hidden>");
    if (callback == null) {
      AppLog.warn("acclogin_log", "Google 登录成功, 回调接口为空.");
      return;
    }
    callback.onStart();
  }

  @Override public void onCreate(Context context) {
    this.context = context;
  }
}
