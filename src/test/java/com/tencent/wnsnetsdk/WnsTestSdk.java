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
import com.tencent.wnsnetsdk.base.os.HandlerThreadEx;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.sche.ScheManager;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.server.DispatchServer;
import com.tencent.wnsnetsdk.service.WnsAlarm;
import com.tencent.wnsnetsdk.service.WnsMain;
import com.tencent.wnsnetsdk.session.MutiServerManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The networking SDK's start in tests: global init, the declared service bound, a client. */
public final class WnsTestSdk {
    /** The loopback dispatch server (settings and schedule) the service's platform asks. */
    public static DispatchServer dispatch;

    private WnsTestSdk() {
    }

    /** The dispatch server, made on first use. */
    public static DispatchServer dispatch() {
        if (dispatch == null) {
            try {
                dispatch = new DispatchServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return dispatch;
    }

    /**
     * The SDK's platform as a fresh process has it, pointed at the loopback dispatch server: not
     * started (the service starts it once it holds the client), nothing pending, no settings or
     * schedule held.
     */
    public static void freshPlatform() {
        dispatch().use();
        resetPlatform();
    }

    /** Drops what the platform holds in the process-wide managers. */
    public static void resetPlatform() {
        HandlerThreadEx.getBackgroundHandler().removeCallbacks(PlatformHandler.getInstance().checkTask);
        PlatformHandler.sInstance = new PlatformHandler();
        PlatformHandler.isStart = false;
        SettingManager.getInstance().clear();
        ScheManager.getInstance().mScheInfoMap.clear();
        ScheManager.getInstance().mScheDomainIP.clear();
        MutiServerManager servers = MutiServerManager.sServerMgr;
        if (servers != null) {
            servers.mApn = "none";
            servers.mScheServerList.clear();
        }
    }

    public static WnsClient start(Application app) {
        return startHelper(app).mWnsClient;
    }

    /** The same start, handing back the helper API's client. */
    public static WNSSDKHelper startHelper(Application app) {
        // The SDK's statics outlive a test's application: drop the alarm receiver of the last one.
        WnsAlarm.receiver = null;
        freshPlatform();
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
