/*
 * Converts secure-channel handshake, application-data and session-ticket messages to and from
 * WUP-encoded JCE structs. Builders fill a struct and encode it. Decoders decode bytes, reject
 * structs whose type fields do not match, and copy the fields into plain data holders. Binary
 * fields travel inside the structs as strings, so byte arrays pass through byteArrToStr on the way
 * out and strToByteArray on the way in. Certificate versions travel in the extra map: the client
 * sends the list CertInfoDB gives, and the reply can name the server's current version and newer
 * ones.
 */
package com.tencent.wnsnetsdk.security;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.account.CertInfoDB;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.key_share;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.new_session_ticket;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_application_data;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_request_handshake;
import com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY.wns_response_handshake;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.jce.AppJCEData;
import com.tencent.wnsnetsdk.security.jce.HandshakeJCEData;
import com.tencent.wnsnetsdk.security.jce.SessionTicketJCEData;
import com.tencent.wnsnetsdk.util.WupTool;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SecurityJCEHelper {
    public static final String TAG = "SecurityJCEHelper";

    public static final String ENCODE_NAME = "ISO-8859-1"; //保持二进制数据不变

    //握手请求包扩展字段，客户端告知支持的版本信息
    public static final String KEY_HANDSHAKE_REQ_VERSIONS              = "versions";
    //握手返回包扩展字段，客户端需要缓存服务器正在使用的版本号
    public static final String KEY_HANDSHAKE_RSP_VERSION               = "version";
    //握手返回包扩展字段，服务器下发的新版本证书版本列表，包含所有可用版本的id
    public static final String KEY_HANDSHAKE_RSP_NEW_VERSIONS          = "new_versions";

    /**
     * ISO-8859-1 maps each byte 0-255 to exactly one char, so this method and strToByteArray
     * round-trip any array. For example, byte 0xFF becomes char U+00FF and back. A null array
     * gives null.
     */
    public static String byteArrToStr(byte[] byteArr) {
        try {
            return byteArr == null ? null : new String(byteArr, ENCODE_NAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] strToByteArray(String value) {
        // An empty string becomes null rather than an empty array, so decoded fields that are
        // absent or empty come out as null.
        return TextUtils.isEmpty(value) ? null : value.getBytes(Charset.forName(ENCODE_NAME));
    }

    /**
     * Any byte-array argument may be null; it becomes a null string field in the struct.
     */
    public static byte[] makeClientHello(byte[] random, int cipherSuite, int group, byte[] keyExchangeData,
                                         byte[] preShareKey, byte[] encryptTag, boolean isDebugMode) {
        wns_request_handshake jceObj = new wns_request_handshake();
        jceObj.version = 100;
        jceObj.content_type = 22;
        jceObj.handshake_type = 1;
        jceObj.random = byteArrToStr(random);
        jceObj.cipher_suite = cipherSuite;

        key_share keyShare = new key_share();
        keyShare.group = group;
        keyShare.key_exchange_data = byteArrToStr(keyExchangeData);
        jceObj.req_key_share = keyShare;

        jceObj.pre_share_key = byteArrToStr(preShareKey);
        jceObj.encrypt_tag = byteArrToStr(encryptTag);
        jceObj.extra = new HashMap<String, String>();
        // isDebugMode is passed through to CertInfoDB, and the returned string is sent unchanged
        // under the "versions" key.
        String versions = CertInfoDB.getHandshakeVersionList(isDebugMode);
        jceObj.extra.put(KEY_HANDSHAKE_REQ_VERSIONS, versions);
        WnsLogUtils.d(TAG, "makeClientHello handshake versions:" + versions + " isDebug:" + isDebugMode);
        return WupTool.encodeWup(jceObj, ENCODE_NAME);
    }

    public static HandshakeJCEData decodeServerHello(byte[] serverHelloData) {
        // A null from decodeWup makes this method return null. A type mismatch below also returns
        // null, so callers need only one null check.
        wns_response_handshake jceObj = WupTool.decodeWup(wns_response_handshake.class, serverHelloData, ENCODE_NAME);
        if (jceObj == null) {
            return null;
        }
        // Only content_type 22 with handshake_type 2 is accepted. makeClientHello sends 22 with
        // handshake_type 1.
        if (jceObj.content_type != 22 || jceObj.handshake_type != 2) {
            WnsLogUtils.e(TAG, "fail to parse serverHello when content_type:" + jceObj.content_type
                    + " handshake_type:" + jceObj.handshake_type);
            return null;
        }
        HandshakeJCEData resultObj = new HandshakeJCEData();
        resultObj.retCode = jceObj.res_code;
        resultObj.random = strToByteArray(jceObj.random);
        resultObj.cipherType = jceObj.cipher_suite;
        key_share jceKeyShare = jceObj.res_key_share;
        // Without a key share, keyShare and cruvGroup keep the defaults of a new HandshakeJCEData.
        if (jceKeyShare != null) {
            resultObj.keyShare = strToByteArray(jceKeyShare.key_exchange_data);
            resultObj.cruvGroup = jceKeyShare.group;
        }
        resultObj.encryptTag = new HashMap<Integer, byte[]>();
        // A reply without tags keeps the map empty, so the validity checks refuse it.
        for (Map.Entry<Integer, String> entry : (jceObj.encrypt_tag == null
                ? new HashMap<Integer, String>() : jceObj.encrypt_tag).entrySet()) {
            // An empty tag value is skipped, so its key is treated the same as a missing key.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            resultObj.encryptTag.put(entry.getKey(), strToByteArray(entry.getValue()));
        }
        resultObj.encryptCertificateVerify = strToByteArray(jceObj.certificate_verify);
        resultObj.encryptSessionTicket = strToByteArray(jceObj.new_session_ticket);

        if (jceObj.extra != null) {
            String curVersion = jceObj.extra.get(KEY_HANDSHAKE_RSP_VERSION);
            WnsLogUtils.d(TAG, "rsp_curVersion:" + curVersion);
            // A non-numeric version string is ignored, which leaves curCertVersion at its default.
            if (!TextUtils.isEmpty(curVersion)) {
                try {
                    resultObj.curCertVersion = Integer.parseInt(curVersion);
                } catch (NumberFormatException e) {
                }
            }
            String newVersions = jceObj.extra.get(KEY_HANDSHAKE_RSP_NEW_VERSIONS);
            WnsLogUtils.d(TAG, "rsp_new_versions:" + newVersions);
            if (!TextUtils.isEmpty(newVersions)) {
                int version = parseUpdateVersion(newVersions);
                // Only a positive result is stored. "[3,7,5]" gives 7, while "[]" or unparsable
                // text gives 0 and leaves updateVersion unchanged.
                if (version > 0) {
                    resultObj.updateVersion = version;
                }
            }
        }

        return resultObj;
    }

    /**
     * Returns the largest entry above 0 in a JSON array, or 0. Malformed JSON throws before the
     * loop and gives 0. Entries optInt cannot read as a number count as 0, and negative entries
     * never raise the result.
     */
    public static int parseUpdateVersion(String versionUpdate) {
        int result = 0;
        try {
            JSONArray jsonArray = new JSONArray(versionUpdate);
            for (int i = 0; i < jsonArray.length(); i++) {
                int version = jsonArray.optInt(i, 0);
                if (version > result) {
                    result = version;
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public static byte[] makeApplicationData(int encryptDataSize, int cipherLevel, byte[] encryptTag) {
        wns_application_data jceObj = new wns_application_data();
        // decodeApplicationData accepts only this same content_type, 23.
        jceObj.content_type = 23;
        jceObj.data_size = encryptDataSize;
        jceObj.cipher_level = cipherLevel;
        jceObj.encrypt_tag = byteArrToStr(encryptTag);
        return WupTool.encodeWup(jceObj, ENCODE_NAME);
    }

    public static AppJCEData decodeApplicationData(byte[] appData) {
        wns_application_data jceObj = WupTool.decodeWup(wns_application_data.class, appData, ENCODE_NAME);
        if (jceObj == null) {
            return null;
        }
        // Any other content_type gives null, so handshake bytes sent here are rejected rather than
        // read as application data.
        if (jceObj.content_type != 23) {
            WnsLogUtils.e(TAG, "fail to parse appData when content_type:" + jceObj.content_type);
            return null;
        }
        AppJCEData resultObj = new AppJCEData();
        resultObj.encryptDataSize = jceObj.data_size;
        resultObj.cipherLevel = jceObj.cipher_level;
        resultObj.encryptTag = strToByteArray(jceObj.encrypt_tag);
        return resultObj;
    }

    public static SessionTicketJCEData decodeSessionTicket(byte[] sessionTicket) {
        new_session_ticket jceSessionTicket = WupTool.decodeWup(new_session_ticket.class, sessionTicket, ENCODE_NAME);
        if (jceSessionTicket == null) {
            WnsLogUtils.e(TAG, "fail to parse certificateVerify when jceSessionTicket == null");
            return null;
        }
        // ticket, add and iv must all be non-empty. If any one is missing, the method returns null
        // and nothing partial is returned.
        if (TextUtils.isEmpty(jceSessionTicket.ticket)) {
            WnsLogUtils.e(TAG, "fail to parse sessionTicket when ticket == null");
            return null;
        }
        if (TextUtils.isEmpty(jceSessionTicket.add)) {
            WnsLogUtils.e(TAG, "fail to parse sessionTicket when add == null");
            return null;
        }
        if (TextUtils.isEmpty(jceSessionTicket.iv)) {
            WnsLogUtils.e(TAG, "fail to parse sessionTicket when iv == null");
            return null;
        }

        SessionTicketJCEData resultObj = new SessionTicketJCEData();
        // lifeTime is copied without checks, so a zero or negative value passes through unchanged.
        resultObj.lifeTime = jceSessionTicket.life_time;
        resultObj.pskTicket = strToByteArray(jceSessionTicket.ticket);
        resultObj.pskAdd = strToByteArray(jceSessionTicket.add);
        resultObj.pskIv = strToByteArray(jceSessionTicket.iv);
        return resultObj;
    }
}
