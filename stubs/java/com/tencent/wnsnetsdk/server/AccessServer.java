/*
 * Stand-in for the networking SDK's access server (the maker's, not to be had), on loopback. It
 * speaks the frame the client writes ("wns\0", length, version, crypt type, flags, app id, uin,
 * security slot, seq, command, body), the 1-RTT "wns.consult" key exchange (ECDH P-256, its
 * SHA256withECDSA signature over client random, server random and server key share, AES-GCM with
 * per-direction nonce counters, see wnscrypt.WnsCrypt) and "wns.handshake" (an empty success, or a
 * WnsCmdHandShakeRsp carrying clientInfo when that is set). A transfer whose body is a
 * wnshead.ForwardReq is answered with a ForwardRsp whose busi_buf is the request's own busi_buf
 * (gzipped when the request's stream_type is 1); a push registration gets the request's device id
 * back; other commands get an empty success. push() sends a "wns.push" frame to every connected
 * client, askLog() a "wns.logupload" one (the server's request for the client's log).
 * Its key pair's public half is CertInfoDB.DEBUG_VERIFY_KEY. use() points the SDK at it through
 * the system property SessionManager.SERVER_PROPERTY.
 */
package com.tencent.wnsnetsdk.server;

import com.google.protobuf.ByteString;
import com.tencent.wnsilivehead.wnshead;
import com.tencent.wnsnetsdk.data.protocol.UpStream;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wnsnetsdk.jce.PUSHAPI.Push;
import com.tencent.wnsnetsdk.jce.PUSHAPI.STMsg;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wnsnetsdk.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.key_share;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.new_session_ticket;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_request_handshake;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_response_handshake;
import com.tencent.wnsnetsdk.security.SecurityJCEHelper;
import com.tencent.wnsnetsdk.security.jce.AppJCEData;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.WupTool;
import com.tencent.wnsnetsdk.util.compress.CompressionFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import wnscrypt.WnsCrypt;

public class AccessServer {
    /** The private half of the key in CertInfoDB.DEBUG_VERIFY_KEY. */
    private static final String SIGNING_KEY =
            "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCB7J6WR+jDglPHEYupcGYbu/8p5fLcCyvybEhq3AYhTww==";

    private final ServerSocket serverSocket;
    private final PrivateKey signingKey;
    private final List<Socket> clients = new ArrayList<>();
    /** Open links that finished the key exchange (or talk plain), for pushes. */
    private final List<Link> links = new ArrayList<>();

    private static final class Link {
        OutputStream out;
        WnsCrypt.Keys keys;
    }
    /** The business services behind the server, given a transfer's command and request. */
    public interface Backend {
        wnshead.ForwardRsp answer(String cmd, wnshead.ForwardReq req) throws Exception;
    }

    /** Answers transfers when set; the echo below when null. */
    public volatile Backend backend;

    /** When set, the handshake answer's client info, "ip/.../operator" (the client's address as seen). */
    public volatile String clientInfo;

    /** Commands seen, in order. */
    public final List<String> commands = new ArrayList<>();

    /** With the key the client verifies. */
    public AccessServer() throws IOException {
        this(null);
    }

    /** Signs with the given key instead (a key the client does not know, when not null). */
    public AccessServer(KeyPair otherKey) throws IOException {
        try {
            signingKey = otherKey != null ? otherKey.getPrivate()
                    : KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "AccessServer");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public String address() {
        return "127.0.0.1:" + port();
    }

    /** Points the SDK at this server. */
    public AccessServer use() {
        System.setProperty(SessionManager.SERVER_PROPERTY, address());
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "AccessServerConn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: its session keys live here. */
    private void serve(Socket socket) {
        Link link = new Link();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            link.out = socket.getOutputStream();
            while (true) {
                Frame f = Frame.read(in);
                if (f == null) {
                    return;
                }
                synchronized (link) {
                    byte[] reply;
                    if (f.encType == 12 && link.keys == null) {
                        ConsultResult r = consult(f);
                        link.keys = r.keys;
                        reply = r.frame;
                    } else {
                        WnsCrypt.Keys keys = link.keys;
                        byte[] body = f.body;
                        if (f.encType == 12) {
                            AppJCEData app = SecurityJCEHelper.decodeApplicationData(f.slot);
                            body = WnsCrypt.open(keys.clientToServer.key(), keys.clientToServer.nextNonce(), f.body, app.encryptTag);
                        }
                        QmfUpstream up = WupTool.decodeWup(QmfUpstream.class, body);
                        synchronized (commands) {
                            commands.add(up.ServiceCmd);
                        }
                        QmfDownstream down = answer(up);
                        reply = f.encType == 12 ? sealedFrame(keys, f, down) : plainFrame(f, down);
                    }
                    synchronized (links) {
                        if (!links.contains(link)) {
                            links.add(link);
                        }
                    }
                    link.out.write(reply);
                    link.out.flush();
                }
            }
        } catch (Exception e) {
            // the client went away or sent what this server can't read: drop the link
        } finally {
            synchronized (links) {
                links.remove(link);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class ConsultResult {
        WnsCrypt.Keys keys;
        byte[] frame;
    }

    private ConsultResult consult(Frame f) throws Exception {
        wns_request_handshake hello = WupTool.decodeWup(wns_request_handshake.class, f.slot, SecurityJCEHelper.ENCODE_NAME);
        byte[] clientRandom = SecurityJCEHelper.strToByteArray(hello.random);
        byte[] clientShare = SecurityJCEHelper.strToByteArray(hello.req_key_share.key_exchange_data);
        QmfUpstream up = WupTool.decodeWup(QmfUpstream.class, f.body);
        synchronized (commands) {
            commands.add(up.ServiceCmd);
        }

        KeyPair ephemeral = WnsCrypt.newKeyPair();
        byte[] serverRandom = WnsCrypt.randomBytes(32);
        byte[] serverShare = WnsCrypt.encodePoint(ephemeral.getPublic());
        PublicKey clientKey = WnsCrypt.decodePoint(clientShare);
        ConsultResult r = new ConsultResult();
        r.keys = WnsCrypt.deriveKeys(ephemeral.getPrivate(), clientKey, clientRandom, serverRandom);

        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(signingKey);
        s.update(WnsCrypt.concat(WnsCrypt.concat(clientRandom, serverRandom), serverShare));
        WnsCrypt.Direction down = r.keys.serverToClient;
        // the client opens them in this order: verify data, ticket, body
        byte[][] verify = WnsCrypt.seal(down.key(), down.nextNonce(), s.sign());
        // an empty ticket: the client keeps no resumption data and stays on 1-RTT
        byte[][] ticket = WnsCrypt.seal(down.key(), down.nextNonce(), WupTool.encodeWup(new new_session_ticket(), SecurityJCEHelper.ENCODE_NAME));
        byte[][] body = WnsCrypt.seal(down.key(), down.nextNonce(), WupTool.encodeWup(downstream(up, null)));

        wns_response_handshake rsp = new wns_response_handshake();
        rsp.content_type = 22;
        rsp.handshake_type = 2;
        rsp.res_code = 0;
        rsp.random = SecurityJCEHelper.byteArrToStr(serverRandom);
        rsp.cipher_suite = WnsCrypt.CIPHER_SUITE;
        key_share share = new key_share();
        share.group = WnsCrypt.GROUP_P256;
        share.key_exchange_data = SecurityJCEHelper.byteArrToStr(serverShare);
        rsp.res_key_share = share;
        rsp.encrypt_tag = new HashMap<>();
        rsp.encrypt_tag.put(1, SecurityJCEHelper.byteArrToStr(verify[1]));
        rsp.encrypt_tag.put(2, SecurityJCEHelper.byteArrToStr(ticket[1]));
        rsp.encrypt_tag.put(4, SecurityJCEHelper.byteArrToStr(body[1]));
        rsp.certificate_verify = SecurityJCEHelper.byteArrToStr(verify[0]);
        rsp.new_session_ticket = SecurityJCEHelper.byteArrToStr(ticket[0]);
        rsp.extra = new HashMap<>();
        rsp.extra.put("version", "0");
        r.frame = frame(f, (byte) 12, WupTool.encodeWup(rsp, SecurityJCEHelper.ENCODE_NAME), body[0]);
        return r;
    }

    /**
     * Sends one "wns.push" message carrying data to every connected client, on a seq no request
     * waits for. Returns the number of links it went to.
     */
    public int push(long uin, byte[] data) throws Exception {
        ArrayList<STMsg> msgs = new ArrayList<>();
        msgs.add(new STMsg(System.currentTimeMillis(), data, "", (byte) 0));
        return send(uin, "wns.push", WupTool.encodeWup(new Push(msgs, System.currentTimeMillis(), "")));
    }

    /**
     * Asks every connected client for its log ("wns.logupload"). Returns the number of links the
     * request went to.
     */
    public int askLog(long uin, WnsCmdLogUploadReq req) throws Exception {
        return send(uin, "wns.logupload", WupTool.encodeWup(req));
    }

    private int send(long uin, String cmd, byte[] busi) throws Exception {
        QmfDownstream down = new QmfDownstream();
        down.Uin = uin;
        down.ServiceCmd = cmd;
        down.BusiBuff = busi;
        List<Link> now;
        synchronized (links) {
            now = new ArrayList<>(links);
        }
        for (Link link : now) {
            synchronized (link) {
                Frame f = new Frame();
                f.uin = uin;
                link.out.write(link.keys != null ? sealedFrame(link.keys, f, down) : plainFrame(f, down));
                link.out.flush();
            }
        }
        return now.size();
    }

    /** The reply to one request: a transfer's ForwardRsp, or an empty success. */
    private QmfDownstream answer(QmfUpstream up) throws IOException {
        byte[] busi = up.BusiBuff;
        if (busi != null && up.busiControl != null && up.busiControl.compFlag == 1) {
            busi = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(busi);
        }
        String info = clientInfo;
        if ("wns.handshake".equals(up.ServiceCmd) && info != null) {
            return downstream(up, WupTool.encodeWup(new WnsCmdHandShakeRsp(info, (byte) 0, (byte) 0, new ArrayList<>())));
        }
        if (busi != null && ("wns.push.register".equals(up.ServiceCmd) || "wns.anony.register".equals(up.ServiceCmd))) {
            WnsCmdPushRegisterReq reg = WupTool.decodeWup(WnsCmdPushRegisterReq.class, busi);
            return downstream(up, WupTool.encodeWup(new WnsCmdPushRegisterRsp(reg.UID)));
        }
        if (busi == null || busi.length == 0 || up.ServiceCmd == null || up.ServiceCmd.startsWith("wns.")) {
            return downstream(up, null);
        }
        byte[] result;
        try {
            wnshead.ForwardReq req = wnshead.ForwardReq.parseFrom(busi);
            Backend b = backend;
            if (b != null) {
                return downstream(up, b.answer(up.ServiceCmd, req).toByteArray());
            }
            byte[] data = req.getBusiBuf().toByteArray();
            boolean gzip = req.getStreamType() == 1;
            result = wnshead.ForwardRsp.newBuilder()
                    .setBusiBuf(ByteString.copyFrom(gzip ? gzip(data) : data))
                    .setStreamType(gzip ? 1 : 0)
                    .build().toByteArray();
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            result = busi;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        return downstream(up, result);
    }

    private static QmfDownstream downstream(QmfUpstream up, byte[] busi) {
        QmfDownstream down = new QmfDownstream();
        down.Seq = up.Seq;
        down.Uin = up.Uin;
        down.WnsCode = 0;
        down.ServiceCmd = "";
        down.BusiBuff = busi;
        return down;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private static byte[] sealedFrame(WnsCrypt.Keys keys, Frame f, QmfDownstream down) throws Exception {
        WnsCrypt.Direction d = keys.serverToClient;
        byte[][] sealed = WnsCrypt.seal(d.key(), d.nextNonce(), WupTool.encodeWup(down));
        return frame(f, (byte) 12, SecurityJCEHelper.makeApplicationData(sealed[0].length, 0, sealed[1]), sealed[0]);
    }

    private static byte[] plainFrame(Frame f, QmfDownstream down) {
        return frame(f, (byte) 0, null, WupTool.encodeWup(down));
    }

    /** A v5 frame answering f: same seq and uin, no flags, empty command. */
    private static byte[] frame(Frame f, byte encType, byte[] slot, byte[] body) {
        UpStream frame = new UpStream();
        frame.setVersion((char) 5);
        frame.setCryptor(encType);
        frame.setSeqNo(f.seq);
        frame.setUin(f.uin);
        frame.setCommand("");
        frame.setTicket(slot);
        frame.setStream(body);
        return frame.toByteArray();
    }

    /** One frame as the client writes it. */
    static final class Frame {
        int version;
        byte encType;
        int flags;
        long uin;
        byte[] slot;
        int seq;
        String cmd = "";
        byte[] body;

        static Frame read(DataInputStream in) throws IOException {
            byte[] magic = new byte[4];
            try {
                in.readFully(magic);
            } catch (IOException e) {
                return null;
            }
            int length = in.readInt();
            byte[] rest = new byte[length - 8];
            in.readFully(rest);
            ByteBuffer b = ByteBuffer.wrap(rest);
            Frame f = new Frame();
            f.version = b.get() & 0xff;
            f.encType = b.get();
            f.flags = b.getInt();
            b.getInt();
            f.uin = b.getLong();
            f.slot = new byte[b.getShort() & 0xffff];
            b.get(f.slot);
            if (f.version >= 2) {
                b.getInt();
            }
            if (f.version >= 3) {
                f.seq = b.getInt();
            }
            if (f.version >= 5) {
                byte[] cmd = new byte[b.getShort() & 0xffff];
                b.get(cmd);
                f.cmd = new String(cmd, "ISO-8859-1");
            }
            f.body = new byte[b.remaining()];
            b.get(f.body);
            return f;
        }
    }
}
