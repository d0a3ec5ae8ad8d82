// Stand-in for the WeChat open SDK's WXAPIFactory (the maker's SDK, not fetched). A plain sign-in
// stand-in: requests go to the WeChat app (when installed) as Intent extras, and answers are read back
// from the Intent that WeChat starts this app's WXEntryActivity with; nobody is signed in otherwise.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.WireKeys;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

public final class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQ = "com.tencent.mm.opensdk.action.REQ";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, whereas the SDK uses it to check the installed WeChat
        // app's signature.
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            // Registering here only checks that WeChat is installed, and nothing is sent to WeChat
            // as the SDK's registerApp does.
            registered = isWXAppInstalled();
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered) {
                return false;
            }
            Bundle b = new Bundle();
            req.toBundle(b);
            b.putString(WireKeys.APP_ID, appId);
            // The extras use this stub's own names, not the SDK's wire format.
            Intent intent = new Intent(ACTION_REQ).setPackage(WX_PACKAGE).putExtras(b)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || handler == null) {
                return false;
            }
            int type = b.getInt(WireKeys.TYPE);
            if (WireKeys.KIND_RESP.equals(b.getString(WireKeys.KIND))) {
                BaseResp resp;
                if (type == WireKeys.TYPE_AUTH) {
                    resp = new SendAuth.Resp();
                } else if (type == WireKeys.TYPE_SEND_MESSAGE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.fromBundle(b);
                handler.onResp(resp);
                return true;
            }
            if (WireKeys.KIND_REQ.equals(b.getString(WireKeys.KIND))) {
                BaseReq req;
                if (type == WireKeys.TYPE_SHOW_MESSAGE) {
                    req = new ShowMessageFromWX.Req();
                } else if (type == WireKeys.TYPE_AUTH) {
                    req = new SendAuth.Req();
                } else {
                    return false;
                }
                req.fromBundle(b);
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
