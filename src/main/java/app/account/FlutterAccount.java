/*
 * Runs a login through a platform-specific BaseLogin, keeps the resulting account fields in one
 * shared CoreInfo, and tells registered StatusListeners when the state changes. login calls
 * setupPlatform, which stores the callback and type, gets a BaseLogin from PlatformFactory, gives
 * it the shared CoreInfo and saves the type in preferences, then starts the login with this object
 * as the TaskListener. onStart and onProgress pass outcomes to the DataListener, while
 * onLoginResult fills CoreInfo from a map. persistTicket, recoverTicket and clearTicket store,
 * restore and delete CoreInfo as bytes under one preferences key.
 */
package app.account;

import android.content.Context;

import com.lanteria.account.bean.CoreInfo;

import app.core.component.Component;
import app.core.login.AccountInfo;
import app.core.login.DataListener;
import app.core.login.LoginType;
import app.core.login.SdkStatus;
import app.core.login.StatusListener;
import app.core.login.TaskListener;
import app.core.prefs.PrefsStore;
import app.login.BaseLogin;
import app.util.TicketCodec;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlutterAccount implements Component, TaskListener {
    /**
     * Null until setupPlatform runs, and stays null for a login type that PlatformFactory does not
     * map; logout checks for this.
     */
    public BaseLogin platform;
    public LoginType loginType;
    /**
     * One instance for the object's lifetime: it is handed to each platform, and reset,
     * recoverTicket and onLoginResult change it in place rather than replacing it.
     */
    public CoreInfo loginInfo = new CoreInfo();
    public List<StatusListener> listeners;
    public DataListener callback;
    public static final Logger log = LoggerFactory.getLogger("AccountFlutterImpl");

    public FlutterAccount() {
        new ConcurrentLinkedQueue<>();
        listeners = new LinkedList<>();
    }

    @Override
    public void onCreate(Context context) {
        SdkStatus status = SdkStatus.FAIL;
    }

    @Override
    public void onStart() {
        if (log.isInfoEnabled()) {
            log.info("onPlatformSucceed loginType:" + loginType);
        }
        if (callback != null) {
            // Success reaches the callback with null data.
            callback.onData(null);
        }
    }

    @Override
    public void onProgress(int errCode, int subCode, String errMsg) {
        SdkStatus status = SdkStatus.FAIL;
        if (log.isErrorEnabled()) {
            log.error("login fail " + errCode + "/" + subCode + " :" + errMsg);
        }
        callback.onFail(errCode, errMsg);
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void resetInfo() {
        loginInfo.reset();
    }

    public void clearTicket() {
        PrefsStore.remove("prefs_key_login_ticket");
    }

    public AccountInfo getLoginInfo() {
        return loginInfo;
    }


    public void login(LoginType platform, DataListener callback) {
        setupPlatform(platform, callback);
        // setupPlatform has to run first so that callback and this.platform are set before the
        // platform reports back through onStart or onProgress.
        this.platform.startLogin(this);
    }

    public final void setupPlatform(LoginType platform, DataListener callback) {
        this.callback = callback;
        loginType = platform;
        this.platform = PlatformFactory.createPlatform(platform);
        if (this.platform != null) {
            this.platform.setAccountInfo(loginInfo);
        }
        SdkStatus status = SdkStatus.BUSY;
        //记住当前使用的平台
        PrefsStore.putInt("KEY_LOGIN_PLATFORM", platform.ordinal());
    }

    public void logout() {
        SdkStatus status = SdkStatus.FAIL;
        // With no platform set up, logout returns early and listeners get no onCancel.
        if (platform == null) {
            return;
        }
        platform.logout();
        if (log.isInfoEnabled()) {
            log.info("logout:" + platform);
        }
        for (StatusListener listener : listeners) {
            listener.onCancel();
        }
    }


    public void persistTicket() {
        if (log.isInfoEnabled()) {
            log.info("persistentLoginTicket, info {}", loginInfo.toString());
        }
        // Uses the same key that recoverTicket reads and clearTicket removes.
        PrefsStore.putBytes("prefs_key_login_ticket", TicketCodec.marshall(loginInfo));
    }

    public void recoverTicket() {
        byte[] ticketBytes = PrefsStore.getBytes("prefs_key_login_ticket");
        // A null or zero-length value leaves loginInfo untouched.
        if (ticketBytes != null && ticketBytes.length > 0) {
            loginInfo.readFromParcel(TicketCodec.unmarshall(ticketBytes));
            if (log.isInfoEnabled()) {
                log.info("recoverLoginTicket done");
            }
        } else if (log.isInfoEnabled()) {
            log.info("ticketBytes empty");
        }
    }

    public void onLoginResult(Map<String, Object> loginMap) {
        // A missing key gives null, and a value of another boxed type, such as an Integer under
        // "ilive_uin", fails its cast with ClassCastException.
        loginInfo.a2 = (String) loginMap.get("ilive_a2");
        loginInfo.uid = (Long) loginMap.get("ilive_uin");
        loginInfo.tinyId = (Long) loginMap.get("ilive_tinyid");
        loginInfo.openId = (String) loginMap.get("openid");
        loginInfo.accessToken = (String) loginMap.get("access_token");
        loginInfo.loginType = (Integer) loginMap.get("loginType");
        // Listeners are told only after every field has been copied, so they see a complete
        // CoreInfo.
        for (StatusListener listener : listeners) {
            listener.onStatusChanged(true);
        }
    }
}
