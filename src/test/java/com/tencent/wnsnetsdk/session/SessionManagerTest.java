/*
 * Drives the SessionManager singleton end to end against an AccessServer on loopback and checks
 * MutiServerManager's reset sizing. Each test sends one transfer through send, which turns the
 * listener's callbacks into a future holding either the QmfDownstream reply or the int error code.
 * The tests share process-wide state: the session singleton, the SecurityBuilder flag, a system
 * property and SettingManager's settings. tearDown logs off, stops the server and clears the
 * property after every test, and the settings tests restore empty data themselves.
 */
package com.tencent.wnsnetsdk.session;

import com.tencent.wnsnetsdk.security.SecurityBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.protobuf.ByteString;
import com.tencent.wnsilivehead.wnshead;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.common.setting.SettingManager;
import com.tencent.wnsnetsdk.data.protocol.OnDataSendListener;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.server.AccessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import wnscrypt.WnsCrypt;

/**
 * SessionManager against the replacement access server on loopback, through the libwnscrypt
 * stand-in: open, a transfer, a server signing with a key the client doesn't know, servers down.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final long UIN = 20001L;
    private AccessServer server;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any SessionManager or SettingManager call in the test
        // bodies.
        Global.init(RuntimeEnvironment.getApplication(), null, null);
    }

    @After
    public void tearDown() throws Exception {
        // the wrong-key case marks the debug environment as failed for the whole process
        SecurityBuilder.sVerifyDebugErrorBefore = false;
        // Logging off UIN before the server stops keeps an opened session from carrying into the
        // next test, which asserts isOpened.
        SessionManager.Instance().simpleLogOff(UIN, false, true);
        Thread.sleep(200);
        if (server != null) {
            server.stop();
        }
        // Only the port test sets this property; clearing an unset property does nothing.
        System.clearProperty(SessionManager.SERVER_PROPERTY);
    }

    /** Sends a transfer; completes with its reply or with the error code. */
    private static CompletableFuture<Object> send(String cmd, byte[] body) {
        // Typed Object because success completes it with the QmfDownstream and failure with the
        // boxed wnsCode; only the first completion counts.
        CompletableFuture<Object> result = new CompletableFuture<>();
        RemoteData.TransferArgs args = new RemoteData.TransferArgs();
        args.setCommand(cmd);
        args.setBusiData(body);
        // Ten seconds, half of the 20 seconds each test waits on the future.
        args.setTimeout(10000);
        SessionManager.Instance().sendData(UIN, args, new OnDataSendListener() {
            public void onDataSendSuccess(long uin, int code, Object ds, boolean tlv, Bundle extra) {
                result.complete(ds);
            }

            public void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String msg, Bundle extra) {
                // bizCode and msg are dropped; assertEquals(700, reply) then compares two Integers
                // through the Object overload.
                result.complete(wnsCode);
            }

            public void onDataSendProgress(long uin, boolean more, byte[] part) {
            }
        });
        return result;
    }

    @Test
    public void opensThroughTheHandshakeAndATransferGetsItsReply() throws Exception {
        server = new AccessServer().use();
        byte[] data = "hello access server".getBytes(StandardCharsets.UTF_8);
        // The body is a ForwardReq with stream type 1 around the data; the reply must echo the
        // stream type and carry the data gzip-compressed.
        byte[] req = wnshead.ForwardReq.newBuilder().setBusiBuf(ByteString.copyFrom(data)).setStreamType(1).build().toByteArray();

        Object reply = send("app.echo", req).get(20, TimeUnit.SECONDS);

        assertTrue(SessionManager.Instance().isOpened());
        // The recorded commands show that the first transfer opened the session with consult and
        // handshake before app.echo reached the server.
        assertEquals(Arrays.asList("wns.consult", "wns.handshake", "app.echo"), server.commands);
        wnshead.ForwardRsp rsp = wnshead.ForwardRsp.parseFrom(((QmfDownstream) reply).BusiBuff);
        assertEquals(1, rsp.getStreamType());
        byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(rsp.getBusiBuf().toByteArray())).readAllBytes();
        assertArrayEquals(data, unzipped);
    }

    @Test
    public void aServerSigningWithAnotherKeyFailsTheHandshake() throws Exception {
        // A fresh key pair from WnsCrypt, so the server signs with a key the client was never
        // given.
        server = new AccessServer(WnsCrypt.newKeyPair()).use();

        Object reply = send("app.echo", new byte[]{1}).get(20, TimeUnit.SECONDS);

        // the security state ends, which the session reports as 700
        assertEquals(700, reply);
        assertFalse(SessionManager.Instance().isOpened());
        // app.echo never reaches the server, because the transfer fails with the handshake.
        assertEquals(Arrays.asList("wns.consult", "wns.handshake"), server.commands);
    }

    @Test
    public void aServerDownMovesOnToTheNextPortThenFails() throws Exception {
        int down;
        // Takes a free port and closes it at once, so nothing listens at the first address.
        try (ServerSocket s = new ServerSocket(0)) {
            down = s.getLocalPort();
        }
        // the next port takes the connection and closes it at once
        AtomicInteger accepted = new AtomicInteger();
        ServerSocket closing = new ServerSocket(0);
        // Accepts, counts and closes each connection; the loop ends when closing.close() in the
        // finally block makes accept throw.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket c = closing.accept();
                    accepted.incrementAndGet();
                    c.close();
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        String first = "127.0.0.1:" + down;
        // Every network type, each mobile carrier and the default all point at the dead address,
        // with try_port set.
        System.setProperty(SessionManager.SERVER_PROPERTY, "{\"wifi\":\"" + first + "\",\"mobile\":{\"cmcc\":\"" + first
                + "\",\"unicom\":\"" + first + "\",\"telecom\":\"" + first + "\"},\"default\":\"" + first + "\",\"try_port\":true}");
        // AccPort names the port of the socket that accepts and closes; each settings update in
        // this class carries its own confVersion.
        SettingManager.getInstance().update("{\"confVersion\":\"1\",\"data\":{\"AccPort\":\"" + closing.getLocalPort() + "\"}}");
        try {
            Object reply = send("app.echo", new byte[]{1}).get(20, TimeUnit.SECONDS);

            // Exactly one connection reached the second port before the transfer failed.
            assertEquals(1, accepted.get());
            // a failed connect while the service runs in the background
            assertEquals(565, reply);
            assertFalse(SessionManager.Instance().isOpened());
        } finally {
            closing.close();
            SettingManager.getInstance().update("{\"confVersion\":\"2\",\"data\":{}}");
        }
    }

    @Test
    public void resetWithMoreParallelSessionsThanServersLeavesNulls() {
        // Two access ports but three parallel connections.
        SettingManager.getInstance().update("{\"confVersion\":\"3\",\"data\":{\"AccPort\":\"1,2\",\"TcpParallelConnCount\":\"3\"}}");
        try {
            // The array is sized by TcpParallelConnCount: slot 1 gets port 2, and slot 2 has no
            // port left, so it stays null.
            ServerProfile[] profiles = new MutiServerManager().reset(false, true);

            assertEquals(3, profiles.length);
            assertEquals(2, profiles[1].getServerPort());
            assertEquals(null, profiles[2]);
        } finally {
            // Empty data puts the ports and the connection count back for the tests that follow.
            SettingManager.getInstance().update("{\"confVersion\":\"4\",\"data\":{}}");
        }
    }
}
