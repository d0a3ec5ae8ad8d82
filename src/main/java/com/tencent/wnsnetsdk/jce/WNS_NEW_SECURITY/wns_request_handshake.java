/*
 * Models a handshake request as a JCE struct with ten fields at tags 0 to 9: version, content
 * type, handshake type, a random string, cipher suite, an embedded key_share, early data size,
 * pre-shared key, encrypt tag and an extra map. readFrom requires tags 0 and 1 and treats the rest
 * as optional. writeTo emits every int field unconditionally and skips null strings, a null
 * key_share and a null map.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class wns_request_handshake extends JceStruct {
    /**
     * Prototype for decoding tag 9; its one empty-string pair only conveys the map's key and value
     * types.
     */
    public static Map<String, String> cache_extra = new HashMap();
    /**
     * Template struct handed to the decoder for tag 5; the result is cast back to key_share.
     */
    public static key_share cache_req_key_share = new key_share();
    public int version = 0;
    public int content_type = 0;
    public int handshake_type = 0;
    public String random = "";
    public int cipher_suite = 0;
    public key_share req_key_share = null;
    public int early_data_size = 0;
    public String pre_share_key = "";
    public String encrypt_tag = "";
    public Map<String, String> extra = null;

    static {
        cache_extra.put("", "");
    }

    public wns_request_handshake() {
    }

    /**
     * Stores the key_share and the extra map by reference, so later changes to those objects show
     * up in what writeTo encodes.
     */
    public wns_request_handshake(int version, int contentType, int handshakeType, String random, int cipherSuite, key_share keyShare, int earlyDataSize, String preShareKey, String encryptTag, Map<String, String> extra) {
        this.version = version;
        this.content_type = contentType;
        this.handshake_type = handshakeType;
        this.random = random;
        this.cipher_suite = cipherSuite;
        this.req_key_share = keyShare;
        this.early_data_size = earlyDataSize;
        this.pre_share_key = preShareKey;
        this.encrypt_tag = encryptTag;
        this.extra = extra;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // version and content_type are the required tags, and a stream lacking either is rejected.
        // Absent optional ints keep their current value.
        this.version = inputStream.read(this.version, 0, true);
        this.content_type = inputStream.read(this.content_type, 1, true);
        this.handshake_type = inputStream.read(this.handshake_type, 2, false);
        this.random = inputStream.readString(3, false);
        this.cipher_suite = inputStream.read(this.cipher_suite, 4, false);
        this.req_key_share = (key_share) inputStream.read(cache_req_key_share, 5, false);
        this.early_data_size = inputStream.read(this.early_data_size, 6, false);
        this.pre_share_key = inputStream.readString(7, false);
        this.encrypt_tag = inputStream.readString(8, false);
        this.extra = (Map) inputStream.read(cache_extra, 9, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.version, 0);
        outputStream.write(this.content_type, 1);
        outputStream.write(this.handshake_type, 2);
        String random = this.random;
        if (random != null) {
            outputStream.write(random, 3);
        }
        outputStream.write(this.cipher_suite, 4);
        // A null req_key_share leaves tag 5 out entirely instead of writing an empty struct.
        key_share keyShare = this.req_key_share;
        if (keyShare != null) {
            outputStream.write(keyShare, 5);
        }
        outputStream.write(this.early_data_size, 6);
        String preShareKey = this.pre_share_key;
        if (preShareKey != null) {
            outputStream.write(preShareKey, 7);
        }
        String encryptTag = this.encrypt_tag;
        if (encryptTag != null) {
            outputStream.write(encryptTag, 8);
        }
        Map<String, String> extra = this.extra;
        if (extra != null) {
            outputStream.write(extra, 9);
        }
    }
}
