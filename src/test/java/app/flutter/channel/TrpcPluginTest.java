package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import app.core.component.ComponentRegistry;
import app.core.request.SessionInfo;
import app.core.request.WnsManager;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dart's backend request: TrpcPlugin → RequestBuilder → WnsManager → WnsClient, with the SDK
 * started as the app starts it, and the network service out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class TrpcPluginTest {
    private DartDriver dart;
    private String channel;

    /** A user who is not logged in. */
    static final class NoSession implements SessionInfo {
        public long getUid() { return 0; }
        public String getOpenId() { return ""; }
        public String getAccessToken() { return ""; }
        public String getRefreshToken() { return null; }
        public String getA2() { return ""; }
        public long getExpiresAt() { return 0; }
        public int getLoginType() { return 0; }
        public boolean isValid() { return false; }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed app's version, which the request header carries (the manifest gives none).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        // The network service can't be bound: as on a device, binding to it fails, and unbinding a
        // connection that never bound throws.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.tencent.wnsnetsdk.service.WnsMain"));
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        ComponentRegistry.init(app);
        WnsManager wns = ComponentRegistry.get(WnsManager.class);
        wns.initGlobal();
        wns.init(false, new NoSession());
        FlutterEngine engine = new FlutterEngine(app);
        TrpcPlugin plugin = new TrpcPlugin();
        engine.getPlugins().add(plugin);
        channel = plugin.getChannelName();
        dart = new DartDriver(engine);
    }

    /**
     * Without a service the SDK goes on trying to bind on its request thread for a while; wait until
     * it has given up, so that none of it runs into the next test.
     */
    @After
    public void awaitSdkGivingUp() {
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().equals("Tencent_Wns.Service.Invoker") && t.getState() != Thread.State.WAITING;
            }
            quiet = busy ? 0 : quiet + 1;
            DartDriver.pump(10);
        }
    }

    private static Map<String, Object> request(String cmd) {
        Map<String, Object> m = new HashMap<>();
        m.put("strCmd", cmd);
        m.put("req_bytes", new byte[]{1, 2, 3});
        Map<String, Object> headers = new HashMap<>();
        headers.put("trace", "t1");
        m.put("transInfo", headers);
        return m;
    }

    @Test
    public void emptyCommandIsRefused() {
        DartDriver.Reply r = dart.call(channel, "sendRequestWithTRPC", request(""));
        assertEquals("-1001", r.errorCode);
    }

    @Test
    public void requestWithoutServiceEndsInLocalTimeout() {
        dart.timeoutMs = 25_000;
        DartDriver.Reply r = dart.call(channel, "sendRequestWithTRPC", request("user.get"));
        assertTrue(r.done);
        assertEquals(r.toString(), "-1", r.errorCode);
        assertEquals("timeout", r.errorMessage);
    }
}
