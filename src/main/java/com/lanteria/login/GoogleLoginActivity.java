package com.lanteria.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.core.account.R;
import app.core.locator.ServiceLocator;
import app.logging2.AppLog;
import app.login.GoogleLogin;
import e.k.a.e.b.a.h.a;
import e.k.a.e.b.a.h.b;
import e.k.a.e.l.h_2;

/**
 * Google login.
 */
public class GoogleLoginActivity extends Activity {

    /**
     * Built in buildSignInClient before any path in onCreate uses it.
     */
    public b signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("GoogleLoginActivity_Log", "GoogleLoginActivity 开始登录...");
        configureWindow();
        buildSignInClient();
        // With an existing account, signInClient.n() runs first. Sign-in then starts from its
        // completion callback, which is tied to this activity. Without one it starts at once.
        GoogleSignInAccount account = a.c(this);
        if (account == null){
            AppLog.info("GoogleLoginActivity_Log","默认账号为空, 重新登录..");
            startSignIn();
        }else{
            AppLog.info("GoogleLoginActivity_Log", "默认账号不为空, 注销后重新登录..");
            signInClient.n()
                    .b(this, task -> startSignIn());
        }
    }

    /**
     * Make the transparent window
     */
    public final void configureWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_qq_login_layout);
    }

    /**
     * build signInClient
     */
    public final void buildSignInClient() {
        // The same default_web_client_id string is passed to both d() and g().
        GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.q)
                .d(getString(R.string.default_web_client_id))
                .g(getString(R.string.default_web_client_id))
                .b()
                .a();
        signInClient = a.a(this, gso);
    }

    /**
     * start login
     */
    public final void startSignIn() {
        AppLog.info("GoogleLoginActivity_Log","Google 登录中..");
        Intent signInIntent = signInClient.l();
        // Request code 0 is the only one onActivityResult handles.
        startActivityForResult(signInIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.error("GoogleLoginActivity_Log","GoogleLoginActivity onActivityResult");

        // Result of the sign-in intent started in startSignIn()
        if (requestCode == 0) {
            h_2<GoogleSignInAccount> task = a.d(data);
            handleSignInResult(task);
        }
    }

    /**
     * Always finishes after reporting. Codes other than 12501 are passed through unchanged.
     */
    public final void handleSignInResult(h_2<GoogleSignInAccount> completedTask) {
        AppLog.info("GoogleLoginActivity_Log", "GoogleLoginActivity 拉起成功处理回包...");

        try {
            // Only e.k.a.e.e.m.b is caught; any other exception propagates and skips finish().
            GoogleSignInAccount account = completedTask.l(e.k.a.e.e.m.b.class);
            ServiceLocator.create(GoogleLogin.class).onSignInSuccess(account);
        } catch (e.k.a.e.e.m.b e) {
            AppLog.warn("GoogleLoginActivity_Log", "signInResult:failed code=" + e.a());
            // 12501: sign-in cancelled by the user
            if (e.a() == 12501){
                // 2001 is the cancel code the other login activities also report.
                ServiceLocator.create(GoogleLogin.class).onFailure(2001,"google login ApiException...");
            }else{
                ServiceLocator.create(GoogleLogin.class).onFailure(e.a(),"google login ApiException...");
            }

        }
        finish();
    }
}
