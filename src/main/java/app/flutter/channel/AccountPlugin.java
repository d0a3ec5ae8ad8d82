/*
 * Connects the Flutter account channel to the FlutterAccount and TimWrapper services fetched from
 * ServiceLocator. Incoming calls store or restore the login ticket, start a third-party login and
 * return its tokens, log in to or out of the IM SDK, or clear account state. Validation failures
 * answer with code "-1001" and a message naming the first bad field. While the plugin is attached
 * to an engine, a login-state listener is registered that pushes IM sig-expiry and kick-offline
 * events back over the same channel.
 */
package app.flutter.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.cupid.im.LoginStateChangeListener;
import com.tencent.cupid.im.TimWrapper;
import com.tencent.imsdk.v2.V2TIMCallback;

import app.account.FlutterAccount;
import app.core.login.AccountInfo;
import app.core.login.DataListener;
import app.core.login.LoginType;
import app.core.locator.ServiceLocator;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AccountPlugin extends BasePlugin {

    public final Logger logger = LoggerFactory.getLogger("AccountPlugin");

    @Override
    public String getChannelName() {
        return "flutter_base/account_plugin";
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);

        // The listener calls channel.invokeMethod, so it is registered only after super has
        // created the channel.
        ServiceLocator.get(TimWrapper.class)
            .addLoginStateChangeListener(loginStateListener);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        super.onDetachedFromEngine(binding);

        // Removing the listener stops IM events from being pushed through a channel whose handler
        // was just cleared.
        ServiceLocator.get(TimWrapper.class)
            .removeLoginStateChangeListener(loginStateListener);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (logger.isInfoEnabled()) {
            logger.info(call.method + " call");
        }
        switch (call.method) {
            case "setLoginTicket":
                setLoginTicket(call, result);
                break;
            case "getLoginToken":
                // A missing loginType answers "-1001" before any login is started; a present but
                // unsupported value is rejected inside getLoginToken.
                Integer loginType = call.argument("loginType");
                if (loginType != null) {
                    getLoginToken(loginType, result);
                } else {
                    result.error("-1001", "-1001", null);
                }
                break;
            case "logout":
                logout(result);
                break;
            case "loginImSdk":
                loginImSdk(call, result);
                break;
            case "recoverLoginTicket":
                recoverLoginTicket(result);
                break;
            case "clearPersistentTicket":
                // clearPersistentTicket delegates to clearTicket, while clearTicket delegates to
                // resetInfo; both answer null at once.
                ServiceLocator.get(FlutterAccount.class).clearTicket();
                result.success(null);
                break;
            case "clearTicket":
                ServiceLocator.get(FlutterAccount.class).resetInfo();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Restores the persisted ticket into FlutterAccount, then reads it back and returns it as a
     * map only if every field is set. The checks run in a fixed order and only the first failure
     * is reported; for example, uid 1000 with an empty a2 answers "-1001"/"empty a2" without
     * looking at later fields.
     */
    public final void recoverLoginTicket(Result result) {
        FlutterAccount account = ServiceLocator.get(FlutterAccount.class);
        account.recoverTicket();
        final FlutterAccount flutterAccount =
            ServiceLocator.get(FlutterAccount.class);
        AccountInfo info = flutterAccount.getLoginInfo();

        // CoreInfo answers tinyId from getExpiresAt, expiresTime from getCreatedAt and the WeChat
        // code from getRefreshToken (WnsManager reads tinyId the same way).
        long uid = info.getUid();
        String a2 = info.getA2();
        long tinyId = info.getExpiresAt();
        String openId = info.getOpenId();
        String accessToken = info.getAccessToken();
        int loginType = info.getLoginType();
        long expiresTime = info.getCreatedAt();

        // Stays empty when every check passes, which selects the success branch below.
        String emptyLog = "";

        if (uid == 0) {
            emptyLog = "empty uid";
        } else if (TextUtils.isEmpty(a2)) {
            emptyLog = "empty a2";
        } else if (tinyId == 0) {
            emptyLog = "empty tinyid";
        } else if (TextUtils.isEmpty(openId)) {
            emptyLog = "empty openid";
        } else if (TextUtils.isEmpty(accessToken)) {
            emptyLog = "empty accessToken";
        } else if (loginType == -1) {
            emptyLog = "empty loginType";
        } else if (expiresTime == 0) {
            emptyLog = "empty expiresTime";
        }

        if (!TextUtils.isEmpty(emptyLog)) {
            result.error("-1001", emptyLog, null);
        } else {
            // Uses the same keys setLoginTicket accepts, plus expires_time; LinkedHashMap keeps
            // them in insertion order.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("ilive_a2", a2);
            map.put("ilive_uin", uid);
            map.put("ilive_tinyid", tinyId);
            map.put("openid", openId);
            map.put("access_token", accessToken);
            map.put("loginType", loginType);
            map.put("expires_time", expiresTime);
            result.success(map);

            if (logger.isInfoEnabled()) {
                logger.info("recover ticket succ");
            }
        }
    }

    /**
     * Widens whatever Number the codec produced to Long and passes null through, so Integer 12345
     * becomes 12345L.
     */
    private static Long asLong(Number n) {
        return n == null ? null : n.longValue();
    }

    /**
     * Validates uid and sig, then logs in to the IM SDK with the uid as a decimal string. The
     * Flutter result is answered later by ImLoginCallback when the SDK calls back.
     */
    public final void loginImSdk(MethodCall call, Result result) {
        // With the standard codec, a Dart int that fits in 32 bits arrives as Integer.
        final Long uin = asLong(call.argument("ilive_uin"));
        if (uin == null) {
            result.error("-1001", "empty uid", null);
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("loginImSdk, uid " + uin);
        }

        final String sig = call.argument("im_sdk_sig");
        if (TextUtils.isEmpty(sig)) {
            result.error("-1001", "empty sig", null);
            return;
        }

        TimWrapper service = ServiceLocator.get(TimWrapper.class);

        service.loginImSdk(String.valueOf(uin), sig, new ImLoginCallback(result));
    }

    /**
     * Clears the account through FlutterAccount.logout first, then logs out of the IM SDK. The
     * Flutter result is answered only from the SDK callback, with the SDK error code turned into a
     * string on failure.
     */
    public final void logout(Result result) {
        FlutterAccount account = ServiceLocator.get(FlutterAccount.class);
        account.logout();

        TimWrapper service = ServiceLocator.get(TimWrapper.class);

        service.logoutImSdk(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (logger.isInfoEnabled()) {
                    logger.info("logout imsdk succ");
                }
                result.success(null);
            }

            @Override
            public void onError(int code, String msg) {
                if (logger.isInfoEnabled()) {
                    logger.info("logout imsdk fail, code {}, msg {}", code, msg);
                }
                result.error(String.valueOf(code), msg, null);
            }
        });
    }

    /**
     * Maps an ordinal to one of the four LoginType constants QQ, WX, GOOGLE and FACEBOOK and
     * returns null for any other value, so callers check isSupportedLoginType first.
     */
    public final LoginType toLoginType(int ordinal) {
        LoginType type = null;
        if (LoginType.QQ.ordinal() == ordinal) {
            type = LoginType.QQ;
        } else if (LoginType.WX.ordinal() == ordinal) {
            type = LoginType.WX;
        } else if (LoginType.GOOGLE.ordinal() == ordinal) {
            type = LoginType.GOOGLE;
        } else if (LoginType.FACEBOOK.ordinal() == ordinal) {
            type = LoginType.FACEBOOK;
        }
        return type;
    }

    /**
     * Accepts exactly the four ordinals toLoginType recognises.
     */
    public final boolean isSupportedLoginType(int loginType) {
        return LoginType.QQ.ordinal() == loginType
            || LoginType.WX.ordinal() == loginType || LoginType.GOOGLE.ordinal() == loginType
            || LoginType.FACEBOOK.ordinal() == loginType;
    }

    /**
     * Starts a login of the given type through FlutterAccount; the listener answers Flutter when
     * the login reports back.
     */
    public final void getLoginToken(final int loginType, final Result result) {
        // nativetoken ,for wx->code , qq,facebook,google ->accesstoken

        logger.info("native 接到的 loginType: {}", loginType);

        final FlutterAccount account =
            ServiceLocator.get(FlutterAccount.class);

        DataListener l = new DataListener() {
            @Override
            public void onData(byte[] rspData) {
                if (logger.isInfoEnabled()) {
                    logger.info("getLoginToken succ");
                }
                Map<String, Object> map = new LinkedHashMap<>();
                // QQ, Google and Facebook return openid and access_token, while WX returns its
                // code under arg_key_wx_code. Any other type would give an empty map, but
                // getLoginToken only starts logins for these four.
                if (loginType == LoginType.QQ.ordinal()
                    || loginType == LoginType.GOOGLE.ordinal()
                    || loginType == LoginType.FACEBOOK.ordinal()) {
                    map.put("openid", account.getLoginInfo().getOpenId());
                    map.put("access_token", account.getLoginInfo().getAccessToken());
                } else if (loginType == LoginType.WX.ordinal()) {
                    map.put("arg_key_wx_code",
                        account.getLoginInfo().getRefreshToken());
                }

                // Flutter throws IllegalStateException when a second reply is submitted for one
                // call, so a repeated listener callback is logged instead of crashing.
                try {
                    result.success(map);
                } catch (IllegalStateException e) {
                    logger.warn("登录成功,收到两次回掉 " + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                logger.warn("getLoginToken fail, code " + code + ", msg " + msg);
                try {
                    result.error(String.valueOf(code), msg, null);
                } catch (IllegalStateException e) {
                    logger.warn("登录成功,收到两次回掉 " + e.getMessage());
                }
            }
        };

        // Unsupported types answer "-1001" without calling login, so the listener never fires.
        if (isSupportedLoginType(loginType)) {
            account.login(toLoginType(loginType), l);
        } else {
            result.error("-1001", "-1001", null);
        }
    }

    /**
     * Checks the arguments in the order a2, uid, tinyid, openid, access_token, loginType and stops
     * at the first missing one. Numeric fields are only checked for null, so a uid of 0 passes
     * here, whereas recoverLoginTicket reports 0 as "empty uid".
     */
    public final void setLoginTicket(MethodCall call, Result result) {
        String a2 = call.argument("ilive_a2");
        if (TextUtils.isEmpty(a2)) {
            result.error("-1001", "empty a2", null);
            return;
        }
        // Like ilive_uin in loginImSdk, this may arrive as an Integer.
        Long uid = asLong(call.argument("ilive_uin"));
        if (uid == null) {
            result.error("-1001", "empty uid", null);
            return;
        }
        Long tinyid = asLong(call.argument("ilive_tinyid"));
        if (tinyid == null) {
            result.error("-1001", "empty tinyid", null);
            return;
        }
        String openid = call.argument("openid");
        if (TextUtils.isEmpty(openid)) {
            result.error("-1001", "empty openid", null);
            return;
        }
        String accessToken = call.argument("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            result.error("-1001", "empty accessToken", null);
            return;
        }
        Integer loginType = call.argument("loginType");
        if (loginType == null) {
            result.error("-1001", "empty loginType", null);
            return;
        }

        if (logger.isInfoEnabled()) {
            logger.info("legal arg, set ticket");
        }

        // Passes the validated values to FlutterAccount.onLoginResult and then calls
        // persistTicket; success is answered only after both return.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ilive_a2", a2);
        map.put("ilive_uin", uid);
        map.put("ilive_tinyid", tinyid);
        map.put("openid", openid);
        map.put("access_token", accessToken);
        map.put("loginType", loginType);

        final FlutterAccount account =
            ServiceLocator.get(FlutterAccount.class);
        account.onLoginResult(map);

        account.persistTicket();

        result.success(null);
    }

    /**
     * Created together with the plugin, but it reads channel only when an event arrives, and
     * events can only arrive after onAttachedToEngine has set channel and registered the listener.
     */
    public final LoginStateChangeListener loginStateListener
        = new LoginStateChangeListener() {
        @Override
        public void onUserSigExpired() {
            // Notifies Dart with no arguments and no reply callback.
            channel.invokeMethod("onUserSigExpired", null);
        }

        @Override
        public void onKickedOffline() {
            channel.invokeMethod("onKickedOffline", null);
        }

        @Override
        public void onLoginSuccess(String userID) {
            // falls back to the interface's default behaviour
            LoginStateChangeListener.super.onLoginSuccess(userID);
        }
    };
}
