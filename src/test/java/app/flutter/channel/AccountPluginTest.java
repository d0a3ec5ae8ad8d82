/*
 * Drives AccountPlugin over its method channel the way Dart would, through DartDriver, and plays
 * the third-party side with Robolectric shadows: each login call is left open, the started login
 * activity is built and handed a result, and the reply is pumped until it is done. restart() swaps
 * in a new component registry and engine inside one test, which the ticket tests use to check what
 * a fresh FlutterAccount recovers. setUp must run PrefsStore.init before the first restart.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.lanteria.login.FacebookLoginActivity;
import com.lanteria.login.GoogleLoginActivity;
import com.lanteria.login.OpenSdkQQLoginActivity;
import com.tencent.connect.common.Constants;
import com.tencent.imsdk.v2.LocalImServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.tordarel.oversea.wxapi.WXEntryActivity;

import app.account.FlutterAccount;
import app.core.component.ComponentRegistry;
import app.core.locator.ServiceLocator;
import app.core.login.StatusListener;
import app.core.prefs.PrefsStore;
import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Third-party login, logout and the login ticket, driven as Dart would. */
@RunWith(RobolectricTestRunner.class)
public class AccountPluginTest {
    /**
     * Every call in these tests goes to this channel name.
     */
    private static final String CH = "flutter_base/account_plugin";
    private Application app;
    private DartDriver dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the platform starts the manifest's providers; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Runs once per test and not in restart, so a restart replaces only the registry and the
        // engine.
        PrefsStore.init(app);
        restart();
    }

    /** A new process: a fresh registry (so a new FlutterAccount) and a new engine. */
    private void restart() throws Exception {
        // Empties the static instances map by reflection before init, so the registry builds new
        // components, among them a new FlutterAccount, instead of handing back the old ones.
        Field f = ComponentRegistry.class.getDeclaredField("instances");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        ComponentRegistry.init(app);
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new AccountPlugin());
        dart = new DartDriver(engine);
    }

    /** getLoginToken for a type; the reply stays open until the login ends. */
    private DartDriver.Reply login(int type) {
        // With a zero timeout the call comes back at once while the login is still open, which the
        // assertFalse checks; the 10 000 ms wait is put back for the calls that follow.
        dart.timeoutMs = 0;
        DartDriver.Reply r = dart.call(CH, "getLoginToken", Map.of("loginType", type));
        dart.timeoutMs = 10_000;
        assertFalse(r.done);
        return r;
    }

    /** The login activity that the platform started, created; the request it sent to its SDK. */
    private <A extends Activity> ShadowActivity.IntentForResult launch(Class<A> cls, A[] out) {
        // The intent the plugin started is read from the application shadow; setup() takes the
        // activity through create, start and resume, and the one-element array carries the built
        // activity back to the caller.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        A activity = Robolectric.buildActivity(cls, started).setup().get();
        out[0] = activity;
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void installWeChat() {
        // Adding a package named com.tencent.mm to the shadow package manager makes WeChat count
        // as installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    private static void settle(DartDriver.Reply r) {
        // Pumps at most 100 times 10 ms, about one second, and fails if the reply is still open by
        // then.
        for (int i = 0; i < 100 && !r.done; i++) {
            DartDriver.pump(10);
        }
        assertTrue(r.done);
    }

    /**
     * Login type 0 is QQ: checks that the request goes to the QQ package with REQUEST_LOGIN,
     * returns the given JSON as KEY_RESPONSE with RESULT_OK and expects the login activity to
     * finish.
     */
    private DartDriver.Reply qqLogin(String response) {
        DartDriver.Reply r = login(0);
        OpenSdkQQLoginActivity[] a = new OpenSdkQQLoginActivity[1];
        ShadowActivity.IntentForResult req = launch(OpenSdkQQLoginActivity.class, a);
        assertEquals(Tencent.QQ_PACKAGE, req.intent.getPackage());
        assertEquals(Constants.REQUEST_LOGIN, req.requestCode);
        shadowOf(a[0]).receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, response));
        assertTrue(a[0].isFinishing());
        settle(r);
        return r;
    }

    @Test
    public void qqLoginAsksQqAndAnswersWithOpenIdAndToken() {
        DartDriver.Reply r = qqLogin("{\"openid\":\"O1\",\"access_token\":\"T1\",\"expires_time\":\"99\"}");
        // expires_time is left out of the reply; the ticket test shows it is kept and recovered as
        // 99L.
        assertEquals(Map.of("openid", "O1", "access_token", "T1"), r.value);
    }

    @Test
    public void weChatLoginSendsAuthAndAnswersWithTheCodeOfItsResp() {
        // Without WeChat installed, type 1 answers 1005 right away, so the default timeout is
        // enough here.
        assertEquals("1005", dart.call(CH, "getLoginToken", Map.of("loginType", 1)).errorCode);

        installWeChat();
        DartDriver.Reply r = login(1);
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getPackage());
        // Reads the request extras back into a SendAuth.Req to check the scope that was asked for.
        SendAuth.Req sent = new SendAuth.Req();
        sent.fromBundle(req.getExtras());
        assertEquals("snsapi_userinfo", sent.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The answer comes in as a WXEntryActivity started with the Resp in its extras; it must
        // finish as soon as it is created.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtras(b)).create().get();
        assertTrue(entry.isFinishing());
        settle(r);
        assertEquals(Map.of("arg_key_wx_code", "C1"), r.value);

        // a share answered after the login does not end the next login
        DartDriver.Reply qq = login(0);
        // A SendMessageToWX.Resp is a share answer; after one 10 ms pump the QQ login opened above
        // must still be waiting.
        Bundle share = new Bundle();
        new SendMessageToWX.Resp().toBundle(share);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(share)).create();
        DartDriver.pump(10);
        assertFalse(qq.done);
    }

    @Test
    public void cancelledLoginsAnswer2001() {
        FacebookLoginActivity[] fb = new FacebookLoginActivity[1];
        // Type 4 is Facebook; its login activity forwards to FacebookActivity, and a cancel with
        // no data answers 2001.
        DartDriver.Reply r = login(4);
        ShadowActivity.IntentForResult req = launch(FacebookLoginActivity.class, fb);
        assertEquals(FacebookActivity.class.getName(), req.intent.getComponent().getClassName());
        shadowOf(fb[0]).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        settle(r);
        assertEquals("2001", r.errorCode);

        installWeChat();
        r = login(1);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A WeChat errCode of -2 gives the same 2001 as the Facebook cancel.
        resp.errCode = -2;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).create();
        settle(r);
        assertEquals("2001", r.errorCode);
    }

    @Test
    public void failedGoogleSignInAnswersItsStatusCode() {
        GoogleLoginActivity[] g = new GoogleLoginActivity[1];
        DartDriver.Reply r = login(3);
        ShadowActivity.IntentForResult req = launch(GoogleLoginActivity.class, g);
        assertEquals(SignInHubActivity.class.getName(), req.intent.getComponent().getClassName());
        // Type 3 is Google, asked with request code 0; a cancel with no data answers 8 and the
        // login activity finishes.
        assertEquals(0, req.requestCode);
        shadowOf(g[0]).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        settle(r);
        assertEquals("8", r.errorCode);
        assertTrue(g[0].isFinishing());
    }

    private Map<String, Object> ticket() {
        // ilive_uin is an Integer as Dart sends small ints, while ilive_tinyid, 5 000 000 000, is
        // past the int range of 2 147 483 647 and so a Long.
        Map<String, Object> t = new HashMap<>();
        t.put("ilive_a2", "A2");
        t.put("ilive_uin", 10001);
        t.put("ilive_tinyid", 5_000_000_000L);
        t.put("openid", "O1");
        t.put("access_token", "T1");
        t.put("loginType", 0);
        return t;
    }

    @Test
    public void ticketIsSetRecoveredByANewAccountAndCleared() throws Exception {
        qqLogin("{\"openid\":\"O1\",\"access_token\":\"T1\",\"expires_time\":\"99\"}");
        DartDriver.Reply set = dart.call(CH, "setLoginTicket", ticket());
        assertTrue(set.done);
        assertNull(set.errorCode);

        restart();
        // The recovered ticket gives the uin back as the Long 10001L and adds expires_time 99L,
        // taken from the "99" string of the QQ login before it.
        Map<String, Object> want = new HashMap<>(ticket());
        want.put("ilive_uin", 10001L);
        want.put("expires_time", 99L);
        assertEquals(want, dart.call(CH, "recoverLoginTicket", null).value);

        // Both the ticket in memory and the stored one are cleared, so after the restart recovery
        // fails on the uid.
        assertTrue(dart.call(CH, "clearTicket", null).done);
        assertTrue(dart.call(CH, "clearPersistentTicket", null).done);
        restart();
        assertEquals("empty uid", dart.call(CH, "recoverLoginTicket", null).errorMessage);
    }

    @Test
    public void emptyOrUnusableArgumentsAnswer1001() throws Exception {
        // An unknown type, 2, and a missing loginType both answer -1001.
        assertEquals("-1001", dart.call(CH, "getLoginToken", Map.of("loginType", 2)).errorCode);
        assertEquals("-1001", dart.call(CH, "getLoginToken", Map.of()).errorCode);

        Map<String, Object> t = ticket();
        // An empty openid is refused with -1001 and the message naming the field.
        t.put("openid", "");
        DartDriver.Reply r = dart.call(CH, "setLoginTicket", t);
        assertEquals("-1001", r.errorCode);
        assertEquals("empty openid", r.errorMessage);

        // a ticket set without a third-party login has no expiry, which recovery checks
        assertNull(dart.call(CH, "setLoginTicket", ticket()).errorCode);
        restart();
        assertEquals("empty expiresTime", dart.call(CH, "recoverLoginTicket", null).errorMessage);
    }

    @Test
    public void logoutSignsOutOfThePlatformAndTellsTheListeners() {
        // A one-element array lets the anonymous listener count its onCancel calls.
        int[] cancels = {0};
        ServiceLocator.get(FlutterAccount.class).addListener(new StatusListener() {
            @Override
            public void onStatusChanged(boolean isLoggedIn) {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        // Logging out with no login before it calls onCancel zero times.
        assertTrue(dart.call(CH, "logout", null).done);
        assertEquals(0, cancels[0]);

        GoogleLoginActivity[] g = new GoogleLoginActivity[1];
        DartDriver.Reply r = login(3);
        ShadowActivity.IntentForResult req = launch(GoogleLoginActivity.class, g);
        shadowOf(g[0]).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        settle(r);
        // After the cancelled Google login, logout still answers without an error and calls
        // onCancel once.
        DartDriver.Reply out = dart.call(CH, "logout", null);
        assertTrue(out.done);
        assertNull(out.errorCode);
        assertEquals(1, cancels[0]);
    }

    @Test
    public void imLoginTakesTheUinAsAnyDartIntAndNeedsASig() {
        // The uin goes in as a Dart int, an Integer; an empty sig is refused, while a sig that
        // LocalImServer issues for "10001" lets the login finish without an error.
        DartDriver.Reply r = dart.call(CH, "loginImSdk", Map.of("ilive_uin", 10001, "im_sdk_sig", ""));
        assertEquals("empty sig", r.errorMessage);
        r = dart.call(CH, "loginImSdk",
                Map.of("ilive_uin", 10001, "im_sdk_sig", LocalImServer.issueUserSig("10001", 3600)));
        assertTrue(r.done);
        assertNull(r.errorCode);
    }
}
