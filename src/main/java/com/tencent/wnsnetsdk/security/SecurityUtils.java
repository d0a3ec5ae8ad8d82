/*
 * Static checks that decide whether handshake replies, stored session security info and native
 * crypto results are complete enough to use. Each check returns false at the first missing or
 * failing piece and logs which piece it was, so callers only need the boolean. The two handshake
 * checks differ in how much they demand: the 1-RTT check needs four extra fields and three
 * encryptTag keys, while the 0-RTT check needs only key 4. checkJceDataValid and checkTagValid
 * each test one more field and then defer to checkDataValid for the shared retCode and data tests.
 */
package com.tencent.wnsnetsdk.security;

import com.tencent.wnsnetsdk.data.SecurityInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.security.data.SecurityNativeData;
import com.tencent.wnsnetsdk.security.jce.HandshakeJCEData;

public class SecurityUtils {

    public static final String TAG = "SecurityUtils";


    /**
     * 创建 WnsRetcode 的 SecurityNativeData
     */
    public static SecurityNativeData createSecurityNativeDataWithErrorCode(int retcode) {
        SecurityNativeData security = new SecurityNativeData();
        security.setRetCode(retcode);
        return security;
    }

    /**
     * Accepts a 1-RTT reply only when it is non-null and has retCode 0. It also needs a non-empty
     * encryptTag map and non-null random, keyShare, encryptSessionTicket and
     * encryptCertificateVerify. Finally encryptTag must hold all of keys 4, 1 and 2, so a reply
     * missing any one of them is rejected.
     */
    public static boolean checkHandshakeJCEDataFor1RTTValid(HandshakeJCEData data) {
        if (data == null) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while serverHello == null!!");
            return false;
        }

        // Any nonzero retCode, negative or positive, rejects the reply before the payload is
        // looked at.
        if (data.retCode != 0) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while retCode = " + data.retCode);
            return false;
        }

        if (data.encryptTag == null || data.encryptTag.isEmpty()) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while encryptTag == null ");
            return false;

        }

        if (data.random == null ||
                data.keyShare == null ||
                data.encryptSessionTicket == null ||
                data.encryptCertificateVerify == null) {
            WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while encryptTag not contain enough data");
            return false;
        }

        if (data.encryptTag.containsKey(4) &&
                data.encryptTag.containsKey(1) &&
                data.encryptTag.containsKey(2)) {
            return true;
        }

        WnsLogUtils.e(TAG, "fail to processRecv1RTTHandshake while encryptTag not contain enough tag");
        return false;
    }

    /**
     * Lighter than the 1-RTT check. Besides non-null, retCode 0 and a non-empty encryptTag, only
     * key 4 is required, and random, keyShare and the other fields are not inspected.
     */
    public static boolean checkHandshakeJCEDataFor0RTTValid(HandshakeJCEData data) {
        if (data == null) {
            WnsLogUtils.e(TAG, "fail to processRecv0RTTHandshake while serverHello == null!!");
            return false;
        }

        if (data.retCode != 0) {
            WnsLogUtils.e(TAG, "fail to processRecv0RTTHandshake while retCode = " + data.retCode);
            return false;
        }

        if (data.encryptTag == null || data.encryptTag.isEmpty()) {
            WnsLogUtils.e(TAG, "fail to processRecv0RTTHandshake while encryptTag == null ");
            return false;
        }

        if (data.encryptTag.containsKey(4)) {
            return true;
        }

        WnsLogUtils.e(TAG, "fail to processRecv0RTTHandshake while encryptTag not contain handshakeData");
        return false;


    }

    /**
     * All five of encrypt tag, PSK key, ticket, PSK IV and PSK add must be non-null. Only null is
     * tested, so empty values pass, and failures are logged as warnings rather than errors.
     */
    public static boolean checkSecurityInfoValid(SecurityInfo securityInfo) {
        if (securityInfo == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo == null");
            return false;
        } else if (securityInfo.getEncryptTag() == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo.getEncryptTag() == null");
            return false;
        } else if (securityInfo.getPskKey() == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo.getPskKey() == null");
            return false;
        } else if (securityInfo.getTicket() == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo.getTicket() == null");
            return false;
        } else if (securityInfo.getPskIv() == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo.getPskIv() == null");
            return false;
        } else if (securityInfo.getPskAdd() == null) {
            WnsLogUtils.w(TAG, "checkSecurityInfoValid # securityInfo.getPskAdd() == null");
            return false;
        }

        return true;
    }

    /**
     * 检查 SecurityNativeData 数据是否有效
     *
     * @param data SecurityNativeData
     * @return true 表示有效, false 无效
     */
    public static boolean checkDataValid(SecurityNativeData data) {
        if (data == null) {
            WnsLogUtils.e(TAG, "checkDataValid data == null");
            return false;
        }
        // retCode is tested before getData, so a failed native call is reported by its code even
        // if it also carries no data.
        if (data.retCode != 0) {
            WnsLogUtils.e(TAG, "checkDataValid retCode:" + data.retCode);
            return false;
        }

        if (data.getData() == null) {
            WnsLogUtils.e(TAG, "checkDataValid when data.getData() == null");
            return false;
        }

        return true;
    }

    /**
     * 检查 SecurityNativeData 解密后的数据是否正确
     *
     * @param decryptData SecurityNativeData
     * @return true 表示有效, false 无效
     */
    public static boolean checkJceDataValid(SecurityNativeData decryptData) {
        if (decryptData == null) {
            WnsLogUtils.e(TAG, "checkDecryptDataValid decryptData == null");
            return false;
        }

        if (decryptData.getJceData() == null) {
            WnsLogUtils.e(TAG, "checkDecryptDataValid decryptData.getJceData() == null");
            return false;
        }

        // Both the JCE data and the raw data must be present, and retCode must be 0.
        return checkDataValid(decryptData);
    }

    /**
     * 检查 SecurityNativeData 加密后的的数据是否正确
     *
     * @param encryptData SecurityNativeData
     * @return true 表示有效, false 无效
     */
    public static boolean checkTagValid(SecurityNativeData encryptData) {
        if (encryptData == null) {
            WnsLogUtils.e(TAG, "checkEncryptDataValid encryptData == null");
            return false;
        }

        if (encryptData.getTag() == null) {
            WnsLogUtils.e(TAG, "checkEncryptDataValid encryptData.getTag() == null");
            return false;
        }

        // The tag is checked first, then the same retCode and data rules as checkDataValid apply.
        return checkDataValid(encryptData);
    }
}
