package com.tencent.wnsnetsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tencent.wnsnetsdk.WnsTestSdk.await;

import com.tencent.wns.api.WNSSDKHelper;
import com.tencent.wns.api.data.GlobalInitArgs;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.base.ApnRecordDB;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.sche.ScheManager;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.server.DispatchServer;
import com.tencent.wnsnetsdk.session.MutiServerManager;
import com.tencent.wnsnetsdk.session.ServerProfile;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings and schedule fetched by PlatformHandler from the replacement dispatch server, stored,
 * then read through SettingQuerier and used by the server list of the next session.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    static final String DOMAIN = "wns.access.test";
    private DispatchServer dispatch;

    @Before
    public void setUp() throws Exception {
        WNSSDKHelper.globalInit(RuntimeEnvironment.getApplication(), new GlobalInitArgs(DOMAIN));
        dispatch = new DispatchServer().use();
    }

    @After
    public void tearDown() {
        dispatch.stop();
        // The schedule lives in process-wide singletons: leave none for later tests.
        ScheManager.getInstance().mScheInfoMap.clear();
        ScheManager.getInstance().mScheDomainIP.clear();
        ((MutiServerManager) MutiServerManager.Instance()).mApn = "none";
        ((MutiServerManager) MutiServerManager.Instance()).mScheServerList.clear();
    }

    @Test
    public void settingsAndScheduleFetchedStoredAndUsed() throws Exception {
        dispatch.settings.put("TcpParallelConnCount", 3);
        dispatch.setDomain(DOMAIN, "127.0.0.1", 14001);
        // A failing reply first: nothing is stored and the failure code is recorded.
        dispatch.failResult = 5;
        assertTrue(PlatformHandler.getInstance().startPlatform(1000, "1", "1.0", Collections.singletonList(DOMAIN)));
        // A check while a request runs is dropped, so the next trigger waits for its end.
        await(() -> ApnRecordDB.getApnRecord(ApnInfo.getDbApnName()).lastCode == -1001
                && !PlatformHandler.getInstance().isRequesting);
        assertEquals(2, SettingQuerier.queryInt("TcpParallelConnCount", 0, 20, 2));

        dispatch.failResult = 0;
        PlatformHandler.getInstance().triggerPlatform(true);
        await(() -> SettingQuerier.queryInt("TcpParallelConnCount", 0, 20, 2) == 3);
        assertTrue(dispatch.requests.get(1).contains("\"appRelaDomains\":[\"" + DOMAIN + "\"]"));
        await(() -> ApnRecordDB.getApnRecord(ApnInfo.getDbApnName()).lastCode == 0);

        ServerProfile[] next = MutiServerManager.Instance().reset(false, false);
        assertEquals("127.0.0.1", next[0].getServerIP());
        assertEquals(14001, next[0].getServerPort());
    }
}
