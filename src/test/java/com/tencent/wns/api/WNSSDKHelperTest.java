/*
 * One Robolectric test in CupidApplication: it starts the app through StartedApp, gives its access
 * server a backend that returns the request's business text in upper case, runs the helper's
 * global init, creates a client with appId 1000 and sends "hello" as a ForwardReq under the
 * command "echo.upper". WnsTestSdk.await moves the main looper's clock while polling for the
 * callback's result, which must carry WNS code 0 and "HELLO". tearDown removes the backend from
 * the static access server so no later test gets this one's answers.
 */
package com.tencent.wns.api;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertEquals;

import com.example.cupid.CupidApplication;
import com.google.protobuf.ByteString;
import com.tencent.wns.api.data.GlobalInitArgs;
import com.tencent.wns.api.data.TransferArgs;
import com.tencent.wns.api.data.TransferResult;
import com.tencent.wns.api.data.WnsClientConfig;
import com.tencent.wnsilivehead.wnshead;
import com.tordarel.oversea.StartedApp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A transfer through the SDK's helper API in the started app (its main process), answered by the
 * replacement access server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class WNSSDKHelperTest {

    @After
    public void tearDown() {
        if (StartedApp.access != null) {
            StartedApp.access.backend = null;
        }
    }

    @Test
    public void aClientOfTheStartedAppIsAnsweredByTheServer() throws Exception {
        StartedApp s = StartedApp.start();
        // The business behind the access server: answers the request's text in upper case.
        StartedApp.access.backend = (cmd, req) -> wnshead.ForwardRsp.newBuilder()
                .setBusiBuf(ByteString.copyFromUtf8(req.getBusiBuf().toStringUtf8().toUpperCase())).build();
        // The same access host name that WnsTestSdk uses in its own start.
        WNSSDKHelper.globalInit(s.app, new GlobalInitArgs("wns.access.test"));
        WnsClientConfig config = new WnsClientConfig();
        config.appId = 1000;
        IWnsClient client = WNSSDKHelper.createWnsClient(config);

        byte[] req = wnshead.ForwardReq.newBuilder().setBusiBuf(ByteString.copyFromUtf8("hello")).build().toByteArray();
        TransferArgs args = new TransferArgs(0, true, "echo.upper", req);
        // 8000 ms, under the roughly 10 s that WnsTestSdk.await waits before failing.
        args.setTimeout(8000);
        AtomicReference<TransferResult> got = new AtomicReference<>();
        // The callback stores the result; await polls it while moving the looper's clock so the
        // SDK's posted work runs.
        client.transfer(args, (a, result) -> got.set(result));
        await(() -> got.get() != null);
        assertEquals(0, got.get().getWnsCode());
        // The biz buffer is the server's ForwardRsp, whose business text must be the upper-cased
        // request.
        assertEquals("HELLO", wnshead.ForwardRsp.parseFrom(got.get().getBizBuffer()).getBusiBuf().toStringUtf8());
    }
}
