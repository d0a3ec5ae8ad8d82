/*
 * Runs WeChat authorization: onCreate builds the IWXAPI client, startLogin registers the app id
 * and sends an authorization request, and the reply comes back through onAuthResponse or
 * onAuthCancelled. On success only the authorization code is stored, as wxCode, with a locally set
 * expiry. Errors are passed to the listener's onProgress. The loggingIn flag is raised when a
 * login starts and cleared on any response or notifyResult.
 */
package app.login;

import android.content.Context;

import com.lanteria.account.bean.CoreInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.component.Component;
import app.core.config.AppConfig;
import app.core.login.LoginType;
import app.core.login.TaskListener;
import app.logging2.AppLog;

public class WeChatLogin extends BaseLogin implements Component {

  public IWXAPI api;

  public boolean loggingIn = false;
  /**
   * Set at construction; notifyResult uses it to report how long the object has existed when no
   * listener is stored.
   */
  public long startTime = System.currentTimeMillis();

  @Override public void startLogin(TaskListener listener) {
    storeCallback(listener);
    if (isWxInstalled()) {
      api.registerApp(AppConfig.getWxAppId());
      SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      req.state = "none";
      api.sendReq(req);
    } else {
      // Code 1005 reports that the WeChat app is not installed.
      notifyResult(false, 1005, -1, "", 0);
    }
  }

  @Override public void setAccountInfo(CoreInfo accountInfo) {
    this.accountInfo = accountInfo;
  }

  public void onAuthCancelled() {
    notifyResult(false, 1021, 2001, "", 0);
  }

  public void onAuthResponse(SendAuth.Resp resp) {
    loggingIn = false;
    AppLog.info("WxLogin",
        "handleCode, errCode = " + resp.errCode + " errStr = " + resp.errStr);
    if (resp.errCode == 0) {
      accountInfo.wxCode = resp.code;
      // 29 days
      accountInfo.expiresTime =
          System.currentTimeMillis() + (29 * 24 * 3600 * 1000l);
      AppLog.info("WxLogin", "code = <hidden>");
      if (callback != null) {
        callback.onStart();
      }
    } else if (callback != null) {
      int code = resp.errCode;
      // user cancelled the authorization
      if (code == -2) {
        code = 2001;
      }
      callback.onProgress(code, code, resp.errStr);
    }
  }

  public final void notifyResult(boolean isSuccess, int resultCode,
      int errorCode, String msg, int subCode) {
    loggingIn = false;
    // Unlike onAuthResponse, this path throws when no listener is stored.
    if (callback == null) {
      throw new RuntimeException(
          "wxlogin OnPlatformLogin is null ts " + (System.currentTimeMillis()
              - startTime));
    }
    callback.onProgress(resultCode, errorCode, msg);
  }

  public final void storeCallback(TaskListener listener) {
    AppLog.debug("WxLogin", "wx login begin...");
    loggingIn = true;
    accountInfo.loginType = LoginType.WX.ordinal();
    callback = listener;
  }

  public boolean isLoggingIn() {
    return loggingIn;
  }

  public final boolean isWxInstalled() {
    return api.isWXAppInstalled();
  }

  @Override public void onCreate(Context context) {
    this.context = context;
    api = WXAPIFactory.createWXAPI(context, AppConfig.getWxAppId(), true);
  }
}
