package com.tencent.wnsnetsdk.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.security.ISecurityBuilder;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.util.Parser;
import com.tencent.wnsnetsdk.util.WupTool;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reply frames as the access server sends them: cut out of the byte stream by WupBuffer and read
 * by Parser (head, crypt type, frame compression, QmfDownstream body), and the frames both refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class DownstreamFrameTest {
    private static final byte[] BODY = "pong pong pong pong pong pong".getBytes(StandardCharsets.UTF_8);

    /** Decrypt answers with retCode, or passes the data when 0. */
    private static ISecurityBuilder security(final int retCode) {
        return new ISecurityBuilder() {
            public SecurityNativeData encrypt(SecurityNativeData d) { return d; }
            public SecurityNativeData decrypt(SecurityNativeData d) { d.setRetCode(retCode); return d; }
            public SecurityNativeData decryptWithTag(SecurityNativeData d) { return d; }
            public boolean canUsePSK() { return false; }
        };
    }

    /** A v5 frame: "wns\0", length, version, crypt type, flag, app id, uin, empty slot, seq, cmd, body. */
    private static byte[] frame(int flag, int encType, int seq, String cmd, byte[] body) {
        byte[] c = cmd.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(40 + c.length + body.length);
        b.put(new byte[]{'w', 'n', 's', 0}).putInt(b.capacity()).put((byte) 5).put((byte) encType)
                .putInt(flag).putInt(1000).putLong(20001L).putShort((short) 0)
                .putInt(0).putInt(seq).putShort((short) c.length).put(c).put(body);
        return b.array();
    }

    private static byte[] reply(int seq, String cmd, byte[] busiBuff) {
        QmfDownstream ds = new QmfDownstream();
        ds.Seq = seq;
        ds.Uin = 20001L;
        ds.ServiceCmd = cmd;
        ds.BusiBuff = busiBuff;
        return WupTool.encodeWup(ds);
    }

    private static List<byte[]> cut(byte[]... pieces) throws WnsSocketExecption {
        final List<byte[]> frames = new ArrayList<>();
        WupBuffer buffer = new WupBuffer(new WupBufferSink() {
            public boolean OnRecvDownStream(byte[] d) { frames.add(d); return true; }
            public boolean OnRecvTlv(boolean isCompressed, boolean isLast, boolean hasTag, int uncompressLen, byte[] data) { return true; }
            public boolean OnAddTimeOut(int seq) { return true; }
        }, 16);
        for (byte[] p : pieces) {
            buffer.append(p);
        }
        return frames;
    }

    @Test
    public void replyFramesAreCutAndRead() throws Exception {
        byte[] plain = frame(0, 0, 7, "app.echo", reply(7, "app.echo", BODY));
        // flag 0x2 | 0x8: the body is ZIP-compressed, inflated after decrypting
        byte[] zipped = frame(0x2 | 0x8, 2, 8, "app.echo", CompressionFactory
                .createCompression(CompressionFactory.METHOD.ZIP).compress(reply(8, "", BODY)));
        byte[] stream = new byte[plain.length + zipped.length];
        System.arraycopy(plain, 0, stream, 0, plain.length);
        System.arraycopy(zipped, 0, stream, plain.length, zipped.length);

        List<byte[]> frames = cut(Arrays.copyOf(stream, 5), Arrays.copyOfRange(stream, 5, plain.length + 30),
                Arrays.copyOfRange(stream, plain.length + 30, stream.length));
        assertEquals(2, frames.size());

        Parser parser = new Parser(frames.get(0));
        QmfDownstream first = parser.parse(security(0));
        assertEquals(7, parser.getSeqNo());
        assertEquals(7, first.Seq);
        assertEquals("app.echo", first.ServiceCmd);
        assertArrayEquals(BODY, first.BusiBuff);

        parser.setDatas(frames.get(1));
        QmfDownstream second = parser.parse(security(0));
        assertEquals(8, second.Seq);
        assertEquals("", second.ServiceCmd);
        assertArrayEquals(BODY, second.BusiBuff);

        // An http head and only the first 2 bytes of a frame: the frame is cut once the rest comes.
        byte[] head = "HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] headed = Arrays.copyOf(head, head.length + 2);
        System.arraycopy(plain, 0, headed, head.length, 2);
        List<byte[]> afterHead = cut(headed, Arrays.copyOfRange(plain, 2, plain.length));
        assertEquals(1, afterHead.size());
        assertArrayEquals(plain, afterHead.get(0));
    }

    @Test
    public void brokenFramesAreRefused() throws Exception {
        try {
            cut("HTTP/1.1 200 OK\r\n\r\nnot a frame".getBytes(StandardCharsets.US_ASCII));
            fail("no wns head after the http head");
        } catch (WnsSocketExecption e) {
            assertEquals(517, e.errCode);
        }
        try {
            cut(new byte[]{'w', 'n', 's', 0, 0, 0, 0, 4, 5, 0});
            fail("a length shorter than the head");
        } catch (WnsSocketExecption e) {
            assertEquals(517, e.errCode);
        }

        byte[] ok = frame(0, 0, 9, "app.echo", reply(9, "app.echo", BODY));
        byte[] badMagic = ok.clone();
        badMagic[0] = 'x';
        assertNull(new Parser(badMagic).parse(security(0)));

        // A body that is no QmfDownstream gives no reply; the seq is still known.
        Parser garbage = new Parser(frame(0, 0, 10, "app.echo", new byte[]{1, 2, 3}));
        assertNull(garbage.parse(security(0)));
        assertEquals(10, garbage.getSeqNo());

        // Encrypted with a key the session can't use: no reply, the security code is kept.
        Parser refused = new Parser(frame(0, 12, 11, "app.echo", reply(11, "app.echo", BODY)));
        assertNull(refused.parse(security(705)));
        assertEquals(705, refused.getRetCode());

        // A ping answer is no reply either, but is marked as one.
        Parser ping = new Parser(frame(0x100, 0, 12, "", new byte[26]));
        assertNull(ping.parse(security(0)));
        assertTrue(ping.isPing());
    }
}
