/*
 * Runs one QQ login through the open SDK's Tencent class in a transparent activity and reports the
 * outcome to the QqLogin service. onCreate prepares the window and calls tencent.login with the
 * shared listener. The SDK result arrives in onActivityResult, which hands it back to that same
 * listener. Each listener path ends either in onLoginSuccess followed by finish, or in
 * reportResult, which calls onLoginFailed and then finishes.
 */
package com.lanteria.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.core.account.R;
import app.core.config.AppConfig;
import app.core.locator.ServiceLocator;
import app.logging2.AppLog;
import app.login.QqLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSdkQQLoginActivity extends Activity {

    /**
     * Shared by login and onActivityResultData, so results from both routes land in these
     * callbacks.
     */
    public IUiListener listener = new IUiListener() {
        @Override
        public void onCancel() {
            AppLog.debug("OpenSdkQQLoginActivity", "IUiListener onCancel");
            reportResult(2001, "取消登录");
        }

        @Override
        public void onComplete(Object response) {
            AppLog.debug("OpenSdkQQLoginActivity", "IUiListener onComplete " + response.toString());
            //认证成功进行登陆

            try {
                // The response is turned back into text and parsed as a JSON object; if parsing
                // fails, the service gets the same code 2001 as a cancel.
                JSONObject data = new JSONObject(response.toString());
                ServiceLocator.get(QqLogin.class).onLoginSuccess(data);

                finish();
            } catch (JSONException e) {
               AppLog.logError("OpenSdkQQLoginActivity", e);
               reportResult(2001, "取消登录");
            }
        }

        @Override
        public void onError(UiError uiError) {
            AppLog.error("OpenSdkQQLoginActivity", "IUiListener onError "
                            + " errorCode " + uiError.errorCode
                            + " message " + uiError.errorMessage
                            + " errorDetail " + uiError.errorDetail);
            reportResult(uiError.errorCode, uiError.errorMessage);
        }

        @Override
        public void onWarning(int i) {
            // Only logs; the activity stays open and no result is reported.
            AppLog.info("OpenSdkQQLoginActivity","onWarning = " + i);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_qq_login_layout);
        AppLog.error("OpenSdkQQLoginActivity", "OpenSdkQQLoginActivity onCreate");

        Tencent tencent = Tencent.createInstance(String.valueOf(AppConfig.getBuildNumber()), getApplicationContext());
        tencent.login(this, "all", listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("OpenSdkQQLoginActivity","onActivityResult "
                + " requestCode " + requestCode
                + " resultCode " + resultCode);

        // Only the SDK login request code is routed to the listener; any other request code is
        // reported as failure -20002 and the activity finishes.
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        } else {
            // 非登录请求的结果, 按网络异常处理
            reportResult(-20002, "网络异常, -20002");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Common failure exit for the listener and onActivityResult: it tells the service the code and
     * message, then closes the activity.
     */
    public final void reportResult(int errorCode, String error) {
        ServiceLocator.get(QqLogin.class).onLoginFailed(errorCode, error);
        finish();
    }
}
