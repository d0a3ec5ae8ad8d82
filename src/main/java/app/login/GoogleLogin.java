/*
 * Starts Google sign-in through a separate activity and, when a GoogleSignInAccount is handed
 * back, stores its id and ID token in the shared account record with an expiry fixed locally
 * rather than read from the token. As with the other logins, onCreate supplies the context, and
 * setAccountInfo must come before startLogin. Success goes to the listener's onStart and failures
 * to onProgress(code, -1, msg). logout signs the Google client out using options built from the
 * app's web client id.
 */
package app.login;

import android.content.Context;
import android.content.Intent;

import com.lanteria.login.GoogleLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.core.account.R;
import app.core.component.Component;
import app.core.login.LoginType;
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

  @Override public void logout() {
    // Without onCreate there is no context to build the client from, so logout does nothing.
    if (context == null) {
      return;
    }

    GoogleSignInOptions.Builder builder =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
    builder.requestIdToken(context.getString(R.string.default_web_client_id));
    builder.requestServerAuthCode(context.getString(R.string.default_web_client_id));
    builder.requestEmail();
    GoogleSignInOptions gso = builder.build();
    GoogleSignIn.getClient(context, gso).signOut();
    // Logs whether a last signed-in account is still present after the sign-out call.
    checkLastSignedIn(context);
  }

  public final void storeCallback(TaskListener listener) {
    callback = listener;
    accountInfo.loginType = LoginType.GOOGLE.ordinal();
  }

  public final void checkLastSignedIn(Context context) {
    if (GoogleSignIn.getLastSignedInAccount(context) == null) {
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
    accountInfo.openId = account.getId();
    accountInfo.accessToken = account.getIdToken();
    // The ID token's own expiry is not used; the record expires 28 days from now.
    accountInfo.expiresTime = System.currentTimeMillis() + EXPIRY_MILLIS;
    AppLog.info("acclogin_log", account.getId() + " Token: <hidden>");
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
