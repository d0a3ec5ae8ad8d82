/*
 * Stand-in for the maker's native crypto library libwnscrypt (not to be had). The JNI shim
 * stubs/native/wnscrypt.c forwards each native method of SecurityBuilder to the static method of
 * the same name here, which does the work with the JDK: ECDH on P-256 for the key exchange, HKDF
 * (SHA-256) for the keys, AES-GCM with a separate 16-byte tag, SHA256withECDSA for the server's
 * signature. Each direction has its own key and takes its GCM nonces from its own counter, as the
 * verify data, the ticket and the body of one reply share one seq. The replacement access server
 * uses the same helpers.
 */
package wnscrypt;

import com.tencent.wnsnetsdk.security.data.HandshakeNativeData;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WnsCrypt {
    /** AES-128-GCM with SHA-256, and the P-256 group, as TLS numbers them. */
    public static final int CIPHER_SUITE = 0x1301;
    public static final int GROUP_P256 = 23;
    public static final int LEVEL_DEVICE = 10000;
    public static final int TAG_LEN = 16;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Handle> HANDLES = new ConcurrentHashMap<>();

    /** The keys of one direction and the counter its nonces come from. */
    public static final class Direction {
        final byte[] key;
        long counter;

        public Direction(byte[] key) {
            this.key = key;
        }

        public byte[] key() {
            return key;
        }

        public synchronized byte[] nextNonce() {
            return ByteBuffer.allocate(12).putInt(0).putLong(counter++).array();
        }
    }

    /** Both directions of one session, and the resumption secret. */
    public static final class Keys {
        public final Direction clientToServer;
        public final Direction serverToClient;
        public final byte[] psk;

        Keys(byte[] secret, byte[] salt) {
            clientToServer = new Direction(hkdf(salt, secret, "wns c2s", 16));
            serverToClient = new Direction(hkdf(salt, secret, "wns s2c", 16));
            psk = hkdf(salt, secret, "wns psk", 32);
        }
    }

    private static final class Handle {
        PublicKey verifyKey;
        byte[] deviceKey;
        KeyPair exchange;
        byte[] clientRandom;
        Keys keys;
        Keys pskKeys;
    }

    private WnsCrypt() {
    }

    // ---- the native methods of SecurityBuilder ----

    public static long createSecurityHandle(int level, byte[] certInfo, byte[] param) {
        Handle h = new Handle();
        h.verifyKey = publicKey(certInfo);
        h.deviceKey = hkdf("wns device".getBytes(StandardCharsets.UTF_8), param == null ? new byte[0] : param, "wns at rest", 16);
        long ref = NEXT.getAndIncrement();
        HANDLES.put(ref, h);
        return ref;
    }

    public static HandshakeNativeData generatePubKey(long ref) {
        Handle h = HANDLES.get(ref);
        if (h == null) {
            return new HandshakeNativeData(1, 0, 0, null, null, 0);
        }
        h.exchange = newKeyPair();
        h.clientRandom = randomBytes(32);
        return new HandshakeNativeData(0, CIPHER_SUITE, GROUP_P256, encodePoint(h.exchange.getPublic()), h.clientRandom, 0);
    }

    public static int onRecvServerPubKey(long ref, HandshakeNativeData data) {
        Handle h = HANDLES.get(ref);
        if (h == null || h.exchange == null || data == null || data.exchangeKey == null || data.random == null) {
            return 1;
        }
        try {
            h.keys = deriveKeys(h.exchange.getPrivate(), decodePoint(data.exchangeKey), h.clientRandom, data.random);
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public static int verifyData(long ref, byte[] signature, byte[] signedData) {
        Handle h = HANDLES.get(ref);
        if (h == null || h.verifyKey == null || signature == null || signedData == null) {
            return 1;
        }
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(h.verifyKey);
            s.update(signedData);
            return s.verify(signature) ? 0 : 2;
        } catch (Exception e) {
            return 3;
        }
    }

    public static int updateVerifyKey(long ref, byte[] certInfo) {
        Handle h = HANDLES.get(ref);
        PublicKey key = publicKey(certInfo);
        if (h == null || key == null) {
            return 1;
        }
        h.verifyKey = key;
        return 0;
    }

    public static int close(long ref) {
        return HANDLES.remove(ref) == null ? 1 : 0;
    }

    public static int setPSK(long ref, byte[] psk, byte[] iv, byte[] add) {
        Handle h = HANDLES.get(ref);
        if (h == null || psk == null) {
            return 1;
        }
        h.pskKeys = new Keys(psk, concat(iv, add));
        return 0;
    }

    public static byte[] getPSK(long ref) {
        Handle h = HANDLES.get(ref);
        return h == null || h.keys == null ? null : h.keys.psk.clone();
    }

    /** The client holds no signing key. */
    public static byte[] signData(long ref, byte[] data, byte[] psk) {
        return null;
    }

    public static SecurityNativeData encrypt(long ref, SecurityNativeData in) {
        Handle h = HANDLES.get(ref);
        SecurityNativeData out = copy(in);
        try {
            byte[][] keyAndNonce = keyAndNonce(h, in, true);
            byte[][] sealed = seal(keyAndNonce[0], keyAndNonce[1], in.data == null ? new byte[0] : in.data);
            out.data = sealed[0];
            out.tag = sealed[1];
        } catch (Exception e) {
            out.retCode = 1;
            out.data = null;
            out.tag = null;
        }
        return out;
    }

    public static SecurityNativeData decrypt(long ref, SecurityNativeData in) {
        Handle h = HANDLES.get(ref);
        SecurityNativeData out = copy(in);
        try {
            byte[][] keyAndNonce = keyAndNonce(h, in, false);
            out.data = open(keyAndNonce[0], keyAndNonce[1], in.data == null ? new byte[0] : in.data, in.tag);
        } catch (Exception e) {
            out.retCode = 1;
            out.data = null;
        }
        return out;
    }

    // ---- helpers, shared with the replacement access server ----

    public static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** ECDH of own private key and the peer's point, keyed by both randoms (client first). */
    public static Keys deriveKeys(PrivateKey own, PublicKey peer, byte[] clientRandom, byte[] serverRandom) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(own);
        ka.doPhase(peer, true);
        return new Keys(ka.generateSecret(), concat(clientRandom, serverRandom));
    }

    /** X.509 DER public key, or null when empty or not a key. */
    public static PublicKey publicKey(byte[] der) {
        if (der == null || der.length == 0) {
            return null;
        }
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return null;
        }
    }

    /** Uncompressed point: 0x04, X, Y (32 bytes each). */
    public static byte[] encodePoint(PublicKey key) {
        ECPoint w = ((ECPublicKey) key).getW();
        byte[] out = new byte[65];
        out[0] = 4;
        fixed(w.getAffineX(), out, 1);
        fixed(w.getAffineY(), out, 33);
        return out;
    }

    public static PublicKey decodePoint(byte[] point) throws Exception {
        if (point.length != 65 || point[0] != 4) {
            throw new IllegalArgumentException("not an uncompressed P-256 point");
        }
        AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
        p.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = p.getParameterSpec(ECParameterSpec.class);
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, spec));
    }

    /** {ciphertext, tag}. */
    public static byte[][] seal(byte[] key, byte[] nonce, byte[] plain) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LEN * 8, nonce));
        byte[] all = c.doFinal(plain);
        return new byte[][]{Arrays.copyOf(all, all.length - TAG_LEN), Arrays.copyOfRange(all, all.length - TAG_LEN, all.length)};
    }

    public static byte[] open(byte[] key, byte[] nonce, byte[] cipherText, byte[] tag) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LEN * 8, nonce));
        return c.doFinal(concat(cipherText, tag));
    }

    public static byte[] hkdf(byte[] salt, byte[] ikm, String info, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt == null || salt.length == 0 ? new byte[32] : salt, "HmacSHA256"));
            byte[] prk = mac.doFinal(ikm);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] out = new byte[length];
            byte[] t = new byte[0];
            for (int pos = 0, i = 1; pos < length; i++) {
                mac.update(t);
                mac.update(info.getBytes(StandardCharsets.UTF_8));
                mac.update((byte) i);
                t = mac.doFinal();
                int n = Math.min(t.length, length - pos);
                System.arraycopy(t, 0, out, pos, n);
                pos += n;
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] concat(byte[] a, byte[] b) {
        a = a == null ? new byte[0] : a;
        b = b == null ? new byte[0] : b;
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The key and the next nonce for {@code in}: the device key, else its session's (PSK's) keys of one direction. */
    private static byte[][] keyAndNonce(Handle h, SecurityNativeData in, boolean clientToServer) {
        if (in.level == LEVEL_DEVICE) {
            return new byte[][]{h.deviceKey, seqNonce(in.seq)};
        }
        Keys keys = in.usePSK ? h.pskKeys : h.keys;
        Direction d = clientToServer ? keys.clientToServer : keys.serverToClient;
        return new byte[][]{d.key, d.nextNonce()};
    }

    private static byte[] seqNonce(int seq) {
        return ByteBuffer.allocate(12).putInt(0x77637279).putLong(seq & 0xffffffffL).array();
    }

    private static void fixed(BigInteger v, byte[] out, int off) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, off + 32 - n, n);
    }

    private static SecurityNativeData copy(SecurityNativeData in) {
        SecurityNativeData out = new SecurityNativeData();
        out.data = in.data;
        out.tag = in.tag;
        out.jceData = in.jceData;
        out.seq = in.seq;
        out.level = in.level;
        out.usePSK = in.usePSK;
        out.isConsultCmd = in.isConsultCmd;
        out.retCode = 0;
        return out;
    }
}
