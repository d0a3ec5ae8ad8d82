/*
 * Receives WeChat SDK callbacks for login and sharing and routes them onward. onCreate and
 * onNewIntent both hand the current intent to api.handleIntent, which calls back onReq for
 * incoming requests or onResp for responses. Login responses go to the WeChatLogin service. Share
 * results and forwarded messages go out as explicit broadcasts carrying a type extra, and onResp
 * always finishes the activity.
 */
package com.tordarel.oversea.wxapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.locator.ServiceLocator;
import app.core.config.AppConfig;
import app.logging2.AppLog;
import app.login.WeChatLogin;

/**
 * 微信登录与分享回调Activity
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    /**
     * Throws a RuntimeException instead of returning null, so callers can chain calls on the
     * result.
     */
    public final WeChatLogin getLoginService() {
        WeChatLogin login = ServiceLocator.get(WeChatLogin.class);
        if (login == null) {
            throw new RuntimeException("Login object should not be null");
        }
        return login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("WXEntryActivity","on create");
        super.onCreate(savedInstanceState);
        // The same app ID from AppConfig is used to create and to register the API before the
        // launching intent is handled.
        api = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId(), false);
        api.registerApp(AppConfig.getWxAppId());
        try {
            // Exceptions thrown while handling are only logged, and the activity stays open,
            // because finish is called only from onResp.
            api.handleIntent(this.getIntent(), this);
        } catch (Exception e) {
            AppLog.error("WXEntryActivity", "handle intent fail ", e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() below returns the new intent rather than
        // the one that started the activity.
        setIntent(intent);
        try {
            if (api ==  null) {
                // Recreated if missing, but unlike onCreate this path does not call registerApp.
                api = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId(), false);
            }
            api.handleIntent(this.getIntent(), this);
        } catch (Exception e) {
            AppLog.error("WXEntryActivity", "handle intent fail ", e);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        AppLog.info("WXEntryActivity","on req, BaseReq is " + baseReq);

        // Only a message request whose messageExt is non-empty and starts with the expected scheme
        // prefix is forwarded. Everything else is ignored, and the activity is not finished here.
        if (!(baseReq instanceof ShowMessageFromWX.Req)) {
            return;
        }
        ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
        WXMediaMessage mediaMessage = req.message;
        if (mediaMessage == null) {
            return;
        }
        String ext = mediaMessage.messageExt;
        if (!TextUtils.isEmpty(ext)) {
            if (ext.startsWith("tnow://")) {
                Intent intent = new Intent("wx_share_receiver");
                intent.setComponent(new ComponentName("com.tencent.now","com.tencent.now.share.receiver.WxShareReceiver"));
                // Type 2 marks a forwarded message, while onResp uses type 1 for share results, so
                // the receiver can tell them apart.
                intent.putExtra("type", 2);
                intent.putExtra("message", ext);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLog.info("WXEntryActivity","on rsp");
        if(baseResp instanceof SendAuth.Resp){
            AppLog.info("WXEntryActivity", "rsp: SendAuth.Resp");

            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // The whole response goes to the service, whatever its errCode.
            getLoginService().onAuthResponse(authResp);
        } else if(baseResp instanceof SendMessageToWX.Resp) {
            AppLog.info("WXEntryActivity", "rsp: SendMessageToWX.Resp, error code is " + baseResp.errCode);
            Intent intent = new Intent("wx_share_receiver");
            intent.setComponent(new ComponentName("com.tencent.now","com.tencent.now.share.receiver.WxShareReceiver"));
            intent.putExtra("type", 1);
            intent.putExtra("errcode", baseResp.errCode);
            sendBroadcast(intent);

            // A share response that arrives while a login is marked as in progress also cancels
            // that login.
            if (getLoginService().isLoggingIn()) {
                getLoginService().onAuthCancelled();
            }
        } else {
            // Any other response type counts as a cancelled login.
            getLoginService().onAuthCancelled();
        }
        finish();
    }
}
