package com.tencent.wnsnetsdk.common;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.cupid.CupidApplication;
import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.base.ApnRecordDB;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.config.IpInfoManager;
import com.tencent.wnsnetsdk.server.DispatchServer;
import com.tencent.wnsnetsdk.session.MutiServerManager;
import com.tencent.wnsnetsdk.session.ServerProfile;
import com.tordarel.oversea.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings and schedule of the started app: the service starts the platform once it holds the
 * client, which fetches them from the replacement dispatch server; they are read through
 * SettingQuerier and used by the next server list, and a failed reply keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class PlatformTest {
    private DispatchServer dispatch;

    @Before
    public void setUp() {
        // The server the started app's platform asks: settings, and a schedule for the app's
        // access domain (the application has set it by now).
        dispatch = WnsTestSdk.dispatch();
        dispatch.settings.put("TcpParallelConnCount", 3);
        dispatch.setDomain(IpInfoManager.DEFAULT_DNS, "127.0.0.1", 14001);
    }

    @After
    public void tearDown() {
        // The next start brings up a fresh server; the process-wide managers hold nothing of this one.
        dispatch.stop();
        WnsTestSdk.dispatch = null;
        WnsTestSdk.resetPlatform();
    }

    private static int lastCode() {
        return ApnRecordDB.getApnRecord(ApnInfo.getDbApnName()).lastCode;
    }

    @Test
    public void fetchedAfterTheStartUsedThenKeptWhenAReplyFails() throws Exception {
        StartedApp.start();
        await(() -> SettingQuerier.queryInt("TcpParallelConnCount", 0, 20, 2) == 3);
        assertTrue(dispatch.requests.get(0).contains("\"appRelaDomains\":[\"" + IpInfoManager.DEFAULT_DNS + "\"]"));
        // A check while a request runs is dropped, so the next trigger waits for its end.
        await(() -> lastCode() == 0 && !PlatformHandler.getInstance().isRequesting);

        ServerProfile[] next = MutiServerManager.Instance().reset(false, false);
        assertEquals("127.0.0.1", next[0].getServerIP());
        assertEquals(14001, next[0].getServerPort());

        dispatch.failResult = 5;
        dispatch.settings.put("TcpParallelConnCount", 4);
        dispatch.settingsVersion = "2";
        PlatformHandler.getInstance().triggerPlatform(true);
        await(() -> lastCode() == -1001);
        assertEquals(3, SettingQuerier.queryInt("TcpParallelConnCount", 0, 20, 2));
    }
}
