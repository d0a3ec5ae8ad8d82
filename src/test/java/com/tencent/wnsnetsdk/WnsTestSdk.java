package com.tencent.wnsnetsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.wns.api.WNSSDKHelper;
import com.tencent.wns.api.data.GlobalInitArgs;
import com.tencent.wns.api.data.WnsClientConfig;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.service.WnsAlarm;
import com.tencent.wnsnetsdk.service.WnsMain;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The networking SDK's start in tests: global init, the declared service bound, a client. */
public final class WnsTestSdk {
    private WnsTestSdk() {
    }

    public static WnsClient start(Application app) {
        return startHelper(app).mWnsClient;
    }

    /** The same start, handing back the helper API's client. */
    public static WNSSDKHelper startHelper(Application app) {
        // The SDK's statics outlive a test's application: drop the alarm receiver of the last one.
        WnsAlarm.receiver = null;
        WNSSDKHelper.globalInit(app, new GlobalInitArgs("wns.access.test"));
        WnsMain service = Robolectric.setupService(WnsMain.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsMain.class), service.onBind(new Intent()));
        WnsClientConfig config = new WnsClientConfig();
        config.appId = 1000;
        config.version = "1.0";
        return (WNSSDKHelper) WNSSDKHelper.createWnsClient(config);
    }

    /** Waits up to about 10 s, moving the clock the SDK's handlers post on. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(40);
        }
        assertTrue(done.getAsBoolean());
    }
}
