/*
 * Models a handshake response as a JCE struct at tags 0 to 10: content type, handshake type,
 * result code, random, cipher suite, a key_share, an Integer-keyed encrypt_tag map, three strings
 * named certificate_verify, new_session_ticket and finished, and an extra map. The first three
 * ints are required on read and always written. Every other field is optional on read, and writeTo
 * drops any that are null.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class wns_response_handshake extends JceStruct {
    public static key_share cache_res_key_share = new key_share();
    /**
     * Prototype for tag 6, filled in the static block with one entry whose Integer key 0 and empty
     * value fix the decoded map's types.
     */
    public static Map<Integer, String> cache_encrypt_tag;
    /**
     * Prototype for tag 10, with one empty-string pair for the same purpose.
     */
    public static Map<String, String> cache_extra;
    public int content_type = 0;
    public int handshake_type = 0;
    public int res_code = 0;
    public String random = "";
    public int cipher_suite = 0;
    public key_share res_key_share = null;
    public Map<Integer, String> encrypt_tag = null;
    /**
     * Unlike the struct types of the same names in this package, these three fields are carried as
     * plain strings.
     */
    public String certificate_verify = "";
    public String new_session_ticket = "";
    public String finished = "";
    public Map<String, String> extra = null;

    static {
        // The raw HashMap is assigned to cache_encrypt_tag before it is filled through the local
        // reference; both names refer to the same map.
        HashMap hashMap = new HashMap();
        cache_encrypt_tag = hashMap;
        hashMap.put(0, "");
        cache_extra = new HashMap();
        cache_extra.put("", "");
    }

    public wns_response_handshake() {
    }

    public wns_response_handshake(int contentType, int handshakeType, int resCode, String random, int cipherSuite, key_share keyShare, Map<Integer, String> encryptTag, String certificateVerify, String newSessionTicket, String finished, Map<String, String> extra) {
        this.content_type = contentType;
        this.handshake_type = handshakeType;
        this.res_code = resCode;
        this.random = random;
        this.cipher_suite = cipherSuite;
        this.res_key_share = keyShare;
        this.encrypt_tag = encryptTag;
        this.certificate_verify = certificateVerify;
        this.new_session_ticket = newSessionTicket;
        this.finished = finished;
        this.extra = extra;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // A stream missing any of tags 0, 1 or 2 is rejected, so res_code must be present even
        // when its value is 0.
        this.content_type = inputStream.read(this.content_type, 0, true);
        this.handshake_type = inputStream.read(this.handshake_type, 1, true);
        this.res_code = inputStream.read(this.res_code, 2, true);
        this.random = inputStream.readString(3, false);
        this.cipher_suite = inputStream.read(this.cipher_suite, 4, false);
        this.res_key_share = (key_share) inputStream.read(cache_res_key_share, 5, false);
        this.encrypt_tag = (Map) inputStream.read(cache_encrypt_tag, 6, false);
        this.certificate_verify = inputStream.readString(7, false);
        this.new_session_ticket = inputStream.readString(8, false);
        this.finished = inputStream.readString(9, false);
        this.extra = (Map) inputStream.read(cache_extra, 10, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.content_type, 0);
        outputStream.write(this.handshake_type, 1);
        outputStream.write(this.res_code, 2);
        String random = this.random;
        if (random != null) {
            outputStream.write(random, 3);
        }
        outputStream.write(this.cipher_suite, 4);
        // The key_share is nested as a struct under tag 5 only when it is set.
        key_share keyShare = this.res_key_share;
        if (keyShare != null) {
            outputStream.write(keyShare, 5);
        }
        Map<Integer, String> encryptTag = this.encrypt_tag;
        if (encryptTag != null) {
            outputStream.write(encryptTag, 6);
        }
        String certificateVerify = this.certificate_verify;
        if (certificateVerify != null) {
            outputStream.write(certificateVerify, 7);
        }
        String newSessionTicket = this.new_session_ticket;
        if (newSessionTicket != null) {
            outputStream.write(newSessionTicket, 8);
        }
        String finished = this.finished;
        if (finished != null) {
            outputStream.write(finished, 9);
        }
        Map<String, String> extra = this.extra;
        if (extra != null) {
            outputStream.write(extra, 10);
        }
    }
}
