/*
 * Runs one Google sign-in as a transparent activity and reports the result to the GoogleLogin
 * service from ServiceLocator. onCreate builds the sign-in client, signs out any cached account
 * first, and then launches the sign-in intent with request code 0. onActivityResult turns the
 * returned intent into a Task. handleSignInResult then either passes the account on or maps the
 * ApiException status to a failure code, and finishes the activity.
 */
package com.lanteria.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.core.account.R;
import app.core.locator.ServiceLocator;
import app.logging2.AppLog;
import app.login.GoogleLogin;

/**
 * Google login.
 */
public class GoogleLoginActivity extends Activity {

    /**
     * Set by buildSignInClient in onCreate, before startSignIn or signOut use it.
     */
    public GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("GoogleLoginActivity_Log", "GoogleLoginActivity 开始登录...");
        configureWindow();
        buildSignInClient();
        // With an existing account, signInClient.signOut() runs first. Sign-in then starts from its
        // completion callback, which is tied to this activity. Without one it starts at once.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null){
            AppLog.info("GoogleLoginActivity_Log","默认账号为空, 重新登录..");
            startSignIn();
        }else{
            AppLog.info("GoogleLoginActivity_Log", "默认账号不为空, 注销后重新登录..");
            signInClient.signOut()
                    .addOnCompleteListener(this, task -> startSignIn());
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
        // The same default_web_client_id string is passed to both requestIdToken and
        // requestServerAuthCode.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is bound to this activity and to the options above, which request an ID
        // token, a server auth code and the email address.
        signInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * start login
     */
    public final void startSignIn() {
        AppLog.info("GoogleLoginActivity_Log","Google 登录中..");
        Intent signInIntent = signInClient.getSignInIntent();
        // Request code 0 is the value onActivityResult checks, so changing one means changing the
        // other.
        startActivityForResult(signInIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.error("GoogleLoginActivity_Log","GoogleLoginActivity onActivityResult");

        // Result of the sign-in intent started in startSignIn()
        if (requestCode == 0) {
            // The resulting Task is handed straight on, and handleSignInResult reads it with
            // getResult without waiting.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Converts the sign-in task into one call on the GoogleLogin service: onSignInSuccess with the
     * account, or onFailure with a code. For example, a user cancel gives status 12501, which is
     * reported as 2001, the same code the Facebook and QQ activities use for a cancel; a status of
     * 7 would be reported as 7.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        AppLog.info("GoogleLoginActivity_Log", "GoogleLoginActivity 拉起成功处理回包...");

        try {
            // Only ApiException is caught; any other exception propagates and skips finish().
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            ServiceLocator.get(GoogleLogin.class).onSignInSuccess(account);
        } catch (ApiException e) {
            AppLog.warn("GoogleLoginActivity_Log", "signInResult:failed code=" + e.getStatusCode());
            // 12501: sign-in cancelled by the user
            if (e.getStatusCode() == 12501){
                ServiceLocator.get(GoogleLogin.class).onFailure(2001,"google login ApiException...");
            }else{
                ServiceLocator.get(GoogleLogin.class).onFailure(e.getStatusCode(),"google login ApiException...");
            }

        }
        // Reached after either branch, so the activity closes both on success and on an
        // ApiException failure.
        finish();
    }
}
