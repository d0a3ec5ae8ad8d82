package com.tencent.wns.api;

import com.tordarel.oversea.StartedApp;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.tencent.wns.api.data.TransferArgs;
import com.tencent.wns.api.data.TransferResult;
import com.tencent.wnsilivehead.wnshead;
import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.server.AccessServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A transfer through the SDK's helper API, answered by the replacement access server.
 */
@RunWith(RobolectricTestRunner.class)
public class WNSSDKHelperTest {
    private AccessServer server;

    @Before
    public void setUp() throws Exception {
        // The SDK's session outlives a test: one that an earlier test of the started app opened to
        // its loopback server is gone with that server.
        if (StartedApp.access != null) {
            StartedApp.access.stop();
            StartedApp.access = null;
        }
        server = new AccessServer().use();
        // The business behind the access server: answers the request's text in upper case.
        server.backend = (cmd, req) -> wnshead.ForwardRsp.newBuilder()
                .setBusiBuf(ByteString.copyFromUtf8(req.getBusiBuf().toStringUtf8().toUpperCase())).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TransferResult transfer(IWnsClient client, String text) throws Exception {
        byte[] req = wnshead.ForwardReq.newBuilder().setBusiBuf(ByteString.copyFromUtf8(text)).build().toByteArray();
        TransferArgs args = new TransferArgs(0, true, "echo.upper", req);
        args.setTimeout(8000);
        AtomicReference<TransferResult> got = new AtomicReference<>();
        client.transfer(args, (a, result) -> got.set(result));
        await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void answeredByTheServer() throws Exception {
        IWnsClient client = WnsTestSdk.startHelper(RuntimeEnvironment.getApplication());
        TransferResult result = transfer(client, "hello");
        assertEquals(0, result.getWnsCode());
        assertEquals("HELLO", wnshead.ForwardRsp.parseFrom(result.getBizBuffer()).getBusiBuf().toStringUtf8());
    }
}
