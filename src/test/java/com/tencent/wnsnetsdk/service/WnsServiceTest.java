package com.tencent.wnsnetsdk.service;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.core.locator.ServiceLocator;
import app.core.request.WnsErrorMessages;
import app.core.request.WnsManager;
import app.flutter.channel.TrpcPlugin;

import com.example.cupid.CupidApplication;
import com.google.protobuf.ByteString;
import com.tencent.wnsilivehead.wnshead;
import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.common.base.ApnInfo;
import com.tencent.wnsnetsdk.common.handles.PlatformHandler;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.config.ConfigManager;
import com.tencent.wnsnetsdk.config.Settings;
import com.tencent.wnsnetsdk.debug.WnsLog;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wnsnetsdk.security.SecurityBuilder;
import com.tencent.wnsnetsdk.server.UploadServer;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tordarel.oversea.StartedApp;

import io.flutter.DartDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A Dart request answered end to end on the started app: TrpcPlugin → WnsManager → WnsClient →
 * WnsMain's binder → the anonymous servant → SessionManager → the replacement access server on
 * loopback, whose business backend is played here. The access server also asks the app for its
 * log, and the client sees what the service holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class WnsServiceTest {
    private StartedApp started;
    private final String channel = new TrpcPlugin().getChannelName();

    @Before
    public void setUp() throws Exception {
        // As in a fresh process: no debug-certificate failure left over from an earlier test.
        SecurityBuilder.sVerifyDebugErrorBefore = false;
        started = StartedApp.start();
        StartedApp.access.backend = WnsServiceTest::backend;
        started.dart.timeoutMs = 20_000;
    }

    @After
    public void tearDown() {
        if (StartedApp.access != null) {
            StartedApp.access.backend = null;
            StartedApp.access.clientInfo = null;
        }
        // The settings, schedule and operator a test left in the process.
        WnsTestSdk.dispatch().settings.clear();
        WnsTestSdk.dispatch().settingsVersion = "1";
        WnsTestSdk.resetPlatform();
        ConfigManager.getInstance().getIpInfoManager().setOperator(0);
        ApnInfo.setClientIp("");
    }

    /**
     * The business services behind the access server: "echo.reverse" answers the request's bytes
     * reversed, gzipped; "echo.header" answers them followed by the request's "trace" header,
     * plain; "echo.notzipped" answers them plain but marked as gzipped; any other command fails
     * with business error 1404.
     */
    private static wnshead.ForwardRsp backend(String cmd, wnshead.ForwardReq req) throws Exception {
        byte[] in = req.getBusiBuf().toByteArray();
        wnshead.ForwardRsp.Builder rsp = wnshead.ForwardRsp.newBuilder();
        if (cmd.equals("echo.reverse")) {
            byte[] out = new byte[in.length];
            for (int i = 0; i < in.length; i++) {
                out[i] = in[in.length - 1 - i];
            }
            return rsp.setStreamType(1).setBusiBuf(ByteString.copyFrom(gzip(out))).build();
        }
        if (cmd.equals("echo.notzipped")) {
            return rsp.setStreamType(1).setBusiBuf(ByteString.copyFrom(in)).build();
        }
        if (cmd.equals("echo.header")) {
            String trace = "";
            for (wnshead.TransInfo info : req.getTransInfoList()) {
                if (info.getKey().equals("trace")) {
                    trace = info.getValue();
                }
            }
            return rsp.setBusiBuf(ByteString.copyFrom(in).concat(ByteString.copyFromUtf8(trace))).build();
        }
        return rsp.setBusiErrorCode(1404).setBusiErrorMsg("no such service: " + cmd).build();
    }

    @Test
    public void computedAnswersAndBusinessErrorsReachDart() {
        DartDriver.Reply reversed = send("echo.reverse", new byte[]{1, 2, 3}, "t1");
        assertArrayEquals(reversed + " " + reversed.errorCode, new byte[]{3, 2, 1}, (byte[]) reversed.value);
        DartDriver.Reply withHeader = send("echo.header", new byte[]{7}, "t2");
        assertArrayEquals(new byte[]{7, 't', '2'}, (byte[]) withHeader.value);
        DartDriver.Reply missing = send("user.missing", new byte[]{1}, "t3");
        assertEquals("1404", missing.errorCode);
        assertEquals("no such service: user.missing", missing.errorMessage);
        assertEquals("1000001", send("echo.notzipped", new byte[]{1}, "t7").errorCode);
    }

    @Test
    public void serverStoppedGivesTheWnsError() {
        // The next start brings up a fresh server.
        StartedApp.access.stop();
        StartedApp.access = null;
        DartDriver.Reply r = send("echo.reverse", new byte[]{1}, "t4");
        assertTrue(r.done);
        assertNotEquals("the local timeout came first", "-1", r.errorCode);
        assertEquals(WnsErrorMessages.getErrorMessage(started.app, Integer.parseInt(r.errorCode)), r.errorMessage);
    }

    @Test
    public void theServerAsksForTheLogAndGetsIt() throws Exception {
        long from = System.currentTimeMillis();
        // A line of the service's log in the asked window.
        WnsLog.i("WnsServiceTest", "logged for the server " + from);
        send("echo.reverse", new byte[]{1}, "t5");
        UploadServer upload = new UploadServer();
        try {
            WnsCmdLogUploadReq req = new WnsCmdLogUploadReq(from - 1000, System.currentTimeMillis() + 1000, 0, upload.logUrl(), "", 0, "");
            assertTrue(StartedApp.access.askLog(999, req) > 0);
            await(() -> upload.received().length > 0);
            StringBuilder logs = new StringBuilder();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.received()))) {
                while (zip.getNextEntry() != null) {
                    logs.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            assertTrue(logs.toString().contains("logged for the server " + from));
        } finally {
            upload.stop();
        }
    }

    @Test
    public void theClientSeesTheSettingsSessionAndOperatorTheServiceHolds() throws Exception {
        // New settings from the dispatch server once those of the start are in, and a new session
        // whose handshake names operator 3.
        await(() -> !SettingManager.getInstance().getVersion().isEmpty() && !PlatformHandler.getInstance().isRequesting);
        WnsTestSdk.dispatch().settings.put("RequestTimeout", 30000);
        WnsTestSdk.dispatch().settingsVersion = "2";
        PlatformHandler.getInstance().triggerPlatform(true);
        SessionManager.Instance().simpleLogOff(0, false, true);
        StartedApp.access.clientInfo = "127.0.0.1/0/3";
        assertArrayEquals(new byte[]{1}, (byte[]) send("echo.reverse", new byte[]{1}, "t6").value);

        // The app's own client, which WnsManager keeps to itself.
        Field field = WnsManager.class.getDeclaredField("wnsClient");
        field.setAccessible(true);
        WnsClient client = (WnsClient) field.get(ServiceLocator.get(WnsManager.class));
        await(() -> Integer.valueOf(30000).equals(client.getConfigMap().get(Settings.WNS_SETTINGS).get("RequestTimeout")));
        assertEquals(SessionManager.OPENED_STATE, client.getServerState());
        assertEquals(3, client.getWifiOperator());
    }

    private DartDriver.Reply send(String cmd, byte[] body, String trace) {
        Map<String, Object> args = new HashMap<>();
        args.put("strCmd", cmd);
        args.put("req_bytes", body);
        Map<String, Object> headers = new HashMap<>();
        headers.put("trace", trace);
        args.put("transInfo", headers);
        return started.dart.call(channel, "sendRequestWithTRPC", args);
    }

    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }
}
