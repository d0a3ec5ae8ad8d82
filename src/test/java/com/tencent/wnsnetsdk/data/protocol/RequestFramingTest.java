/*
 * Checks that a TransferRequest's frame survives the path a real reply takes. executeRequest
 * builds the bytes, WupBuffer rebuilds whole frames from chunks, Parser reads back the seq and the
 * QmfDownstream, and ResponseManager hands the body to the listener. The RequestManager tests
 * match a reply to its waiting request by seq, check that the request leaves the request map, and
 * check that an unreadable body fails the request. All tests share one pass-through security
 * builder and one listener whose calls land in the results queue, so each assertion polls the
 * outcome of the step just before it.
 */
package com.tencent.wnsnetsdk.data.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.session.WnsSocketExecption;
import com.tencent.wnsnetsdk.session.WupBuffer;
import com.tencent.wnsnetsdk.session.WupBufferSink;
import com.tencent.wnsnetsdk.util.Parser;
import com.tencent.wnsnetsdk.util.WupTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Request frames as executeRequest builds them, cut by WupBuffer, read by Parser, matched by
 * RequestManager and delivered by ResponseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFramingTest {
    /**
     * The compress check in the first test needs the compressed BusiBuff to differ from these
     * bytes, while the plain one must equal them.
     */
    private static final byte[] BODY = "ping ping ping ping ping ping".getBytes(StandardCharsets.UTF_8);

    /** Crypt types 0 and 2 never reach it; 12 is the session's. */
    private final ISecurityBuilder plain = new ISecurityBuilder() {
        // Each method hands back its argument, so frames are built and read with their bytes
        // unchanged.
        public SecurityNativeData encrypt(SecurityNativeData d) { return d; }
        public SecurityNativeData decrypt(SecurityNativeData d) { return d; }
        public SecurityNativeData decryptWithTag(SecurityNativeData d) { return d; }
        public boolean canUsePSK() { return false; }
    };

    /** What the listener was told: a QmfDownstream on success, the WNS code on failure. */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Successes queue the downstream object and failures queue only the Integer WNS code, so a
     * test tells them apart by what it polls; progress calls are ignored.
     */
    private final OnDataSendListener listener = new OnDataSendListener() {
        public void onDataSendSuccess(long uin, int code, Object ds, boolean tlv, Bundle extra) { results.add(ds); }
        public void onDataSendFailedWithBizCode(long uin, int wnsCode, int bizCode, String msg, Bundle extra) { results.add(wnsCode); }
        public void onDataSendProgress(long uin, boolean more, byte[] part) { }
    };

    @Before
    public void startSdk() {
        // Gives the SDK's global state the Robolectric application before each test builds or
        // parses a frame.
        Global.init(RuntimeEnvironment.getApplication(), null, null);
    }

    /**
     * Feeds the stream to a WupBuffer in two chunks: the first 12 bytes, then the rest. A frame
     * therefore only becomes whole on the second append. Each complete downstream frame the sink
     * receives is collected in order, and TLV and timeout callbacks are accepted and ignored. A
     * stream shorter than 12 bytes makes copyOfRange throw.
     */
    private static List<byte[]> cut(byte[] stream) throws WnsSocketExecption {
        final List<byte[]> frames = new ArrayList<>();
        WupBuffer buffer = new WupBuffer(new WupBufferSink() {
            public boolean OnRecvDownStream(byte[] d) { frames.add(d); return true; }
            public boolean OnRecvTlv(boolean isCompressed, boolean isLast, boolean hasTag, int uncompressLen, byte[] data) { return true; }
            public boolean OnAddTimeOut(int seq) { return true; }
        }, 16);
        buffer.append(Arrays.copyOf(stream, 12));
        buffer.append(Arrays.copyOfRange(stream, 12, stream.length));
        return frames;
    }

    /** A reply frame in the request's layout: v5 head, crypt type 0, a QmfDownstream body. */
    private static byte[] replyFrame(QmfDownstream ds) {
        UpStream frame = new UpStream();
        frame.setVersion((char) 5);
        frame.setCryptor((byte) 0);
        frame.setSeqNo(ds.Seq);
        frame.setUin(ds.Uin);
        // The body is the whole QmfDownstream encoded as WUP, which is what Parser reads back. Seq
        // and uin are also copied into the head, where RequestManager looks for the seq.
        frame.setStream(WupTool.encodeWup(ds));
        return frame.toByteArray();
    }

    @Test
    public void transferFrameReadsBackPlainAndCompressed() throws Exception {
        // Runs the whole round trip twice, once uncompressed and once compressed, with every other
        // request argument the same.
        for (boolean compress : new boolean[]{false, true}) {
            TransferRequest request = new TransferRequest(20001L, BODY, "app.echo", false, compress, 2, 20000, null, listener);
            byte[] frame = request.executeRequest(0, true, plain);

            // The built frame must come out of WupBuffer as exactly one whole frame.
            List<byte[]> frames = cut(frame);
            assertEquals(1, frames.size());
            Parser parser = new Parser(frames.get(0));
            QmfDownstream read = parser.parse(plain);
            // The seq in the frame head and the seq in the decoded body must both equal the
            // request's own seq.
            assertEquals(request.getSeqNo(), parser.getSeqNo());
            assertEquals(request.getSeqNo(), read.Seq);
            assertEquals("app.echo", read.ServiceCmd);
            // For compress=false the bytes are equal, so this reads false == false; for
            // compress=true they must differ.
            assertEquals(compress, !Arrays.equals(BODY, read.BusiBuff));

            // The body's Extra says how BusiBuff is packed; ResponseManager unpacks it.
            request.setStream(read);
            // The poll below has no wait, so handleResponse must call the listener before it
            // returns; otherwise the poll gives null and the cast fails.
            new ResponseManager(null).handleResponse(request);
            assertArrayEquals(BODY, ((QmfDownstream) results.poll()).BusiBuff);
        }
    }

    @Test
    public void replyIsMatchedToItsRequest() throws Exception {
        RequestManager manager = new RequestManager(null);
        TransferRequest request = new TransferRequest(20001L, BODY, "app.echo", false, false, 0, 20000, null, listener);
        // The non-null result shows the request was accepted, and the map check shows it is now
        // waiting under its seq.
        assertNotNull(manager.handleRequest(request, plain));
        assertTrue(manager.getRequestMap().containsKey(request.getSeqNo()));

        QmfDownstream reply = new QmfDownstream();
        reply.Seq = request.getSeqNo();
        reply.Uin = 20001L;
        reply.ServiceCmd = "";
        reply.BusiBuff = "pong".getBytes(StandardCharsets.UTF_8);
        // The reply goes through cut so that OnRecv gets exactly the frame bytes WupBuffer would
        // deliver.
        assertTrue(manager.OnRecv(cut(replyFrame(reply)).get(0), plain));

        // Matched by seq and taken off the waiting list; SessionManager hands it to ResponseManager.
        assertFalse(manager.getRequestMap().containsKey(request.getSeqNo()));
        // This poll waits up to five seconds, so the reply may be delivered from another thread.
        assertArrayEquals(reply.BusiBuff, ((QmfDownstream) results.poll(5, TimeUnit.SECONDS)).BusiBuff);

        // One no request waits for any more, named without a dot, is taken as an unknown push.
        reply.ServiceCmd = "heartbeat";
        // OnRecv still reports true for such a frame.
        assertTrue(manager.OnRecv(cut(replyFrame(reply)).get(0), plain));
    }

    @Test
    public void unreadableReplyFailsItsRequest() throws Exception {
        RequestManager manager = new RequestManager(null);
        TransferRequest request = new TransferRequest(20001L, BODY, "app.echo", false, false, 0, 20000, null, listener);
        manager.handleRequest(request, plain);

        // A whole frame of this seq whose body is no QmfDownstream: the request fails with 601.
        UpStream bad = new UpStream();
        bad.setVersion((char) 5);
        bad.setCryptor((byte) 0);
        bad.setSeqNo(request.getSeqNo());
        bad.setStream(new byte[]{1, 2, 3});
        assertFalse(manager.OnRecv(bad.toByteArray(), plain));
        // The failure reaches the listener's failed callback, which queues the bare WNS code.
        assertEquals(601, results.poll(5, TimeUnit.SECONDS));
    }
}
