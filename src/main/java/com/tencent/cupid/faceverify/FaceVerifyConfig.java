package com.tencent.cupid.faceverify;

/**
 * What a face verification needs: the server-issued order (faceId, agreementNo, nonce, sign), the
 * app's id at the verification service, the user, the liveness mode and the SDK licence.
 */
public class FaceVerifyConfig {
    public static final String MODE_ACTION = "act";
    public static final String MODE_NUMBER = "num";
    public static final String MODE_REFLECT = "reflect";

    public String faceId;
    public String agreementNo;
    public String wbAppId;
    public String nonce;
    public String userId;
    public String sign;
    public String mode;
    public String licence;

    public static boolean isLegalMode(String mode) {
        return MODE_ACTION.equals(mode) || MODE_NUMBER.equals(mode) || MODE_REFLECT.equals(mode);
    }

    @Override
    public String toString() {
        return "FaceVerifyConfig{faceId=" + faceId + ", agreementNo=" + agreementNo + ", wbAppId=" + wbAppId
                + ", nonce=" + nonce + ", userId=" + userId + ", mode=" + mode + "}";
    }
}
