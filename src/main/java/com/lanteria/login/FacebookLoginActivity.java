/*
 * Runs one Facebook login as a transparent activity and hands the outcome to the FacebookLogin
 * service found through ServiceLocator. onCreate styles the window, creates the CallbackManager
 * and registers the result callback, and only then starts the login, so the callback exists before
 * any result can arrive. Results come back through onActivityResult, which forwards them to the
 * CallbackManager. That triggers one of three callbacks, and each one reports to the service and
 * then finishes the activity.
 */
package com.lanteria.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.core.account.R;
import app.core.locator.ServiceLocator;
import app.logging2.AppLog;
import app.login.FacebookLogin;

import java.util.Collections;

/**
 * Facebook login.
 */
public class FacebookLoginActivity extends Activity {

    /**
     * Created in onCreate; onActivityResult dereferences it, so it must be set before any result
     * is delivered.
     */
    public CallbackManager loginManager; //facebook login callback manager

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("FacebookLoginActivity_Log", "FacebookLoginActivity 开始登录...");
        configureWindow();
        loginManager = CallbackManager.Factory.create();
        registerCallback();
        login();
    }

    /**
     * Make the transparent display
     */
    public final void configureWindow() {
        // Together these lines let the layout draw under a transparent status bar instead of a
        // translucent, tinted one.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_qq_login_layout);
    }

    /**
     * start login
     */
    public final void login() {
        // When isCurrentAccessTokenActive() is true, logOut() runs before the new request. The request always asks
        // for the single permission "email".
        boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();
        AppLog.info("FacebookLoginActivity_Log", "FacebookLoginActivity accessTokenActive: " + isLoggedIn);
        if (isLoggedIn){
           LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
    }

    /**
     * registration callback interface
     */
    public final void registerCallback() {
        // A cancel reports code 2001, an SDK error reports -222222, and a success passes the whole
        // LoginResult on. In all three cases the activity finishes after the service has been
        // told.
        LoginManager.getInstance().registerCallback(loginManager, new FacebookCallback<LoginResult>(){

            @Override
            public void onCancel() {
                AppLog.info("FacebookLoginActivity_Log", "收到 Facebook 取消登录回调.");
                ServiceLocator.get(FacebookLogin.class).onFailure(2001, "Facebook login cancel...");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                AppLog.warn("FacebookLoginActivity_Log", "收到 Facebook 取消登录异常.");
                ServiceLocator.get(FacebookLogin.class).onFailure(-222222, "Facebook login FacebookException...");
                finish();
            }

            @Override
            public void onSuccess(LoginResult result) {
                AppLog.info("FacebookLoginActivity_Log", "收到 Facebook 登录成功回调.");
                ServiceLocator.get(FacebookLogin.class).onLoginResult(result);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never receives the result, and none of the
        // registered callbacks fire.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
}
