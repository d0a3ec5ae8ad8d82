/*
 * Checks its inputs, copies every FaceVerifyConfig field into a Bundle under FaceVerifySdk's keys
 * and starts FaceVerifySdk.verify. The result code in the SDK's callback then picks the listener
 * call.
 */
package com.tencent.cupid.faceverify;

import android.content.Context;
import android.os.Bundle;

import face.sdk.FaceVerifySdk;

/**
 * Hands the config to the face-verification SDK and reports its outcome: onSucceed, or onFailed with
 * the SDK's own code and message.
 */
public class FaceVerifyImpl implements FaceVerify {

    @Override
    public void requestFaceVerify(Context context, FaceVerifyConfig config, FaceVerifyResultListener listener) {
        // config is checked before context. A call with both null therefore reports
        // ERROR_CODE_FACE_VERIFY_PARAM_CONFIG.
        if (config == null) {
            listener.onFailed(Constants.ERROR_CODE_FACE_VERIFY_PARAM_CONFIG, "empty config");
            return;
        }
        if (context == null) {
            listener.onFailed(Constants.ERROR_CODE_FACE_VERIFY_PARAM, "no activity");
            return;
        }
        // Fields are passed on unchecked, including null ones. isLegalMode is not applied to mode
        // here.
        Bundle params = new Bundle();
        params.putString(FaceVerifySdk.FACE_ID, config.faceId);
        params.putString(FaceVerifySdk.ORDER_NO, config.agreementNo);
        params.putString(FaceVerifySdk.APP_ID, config.wbAppId);
        params.putString(FaceVerifySdk.NONCE, config.nonce);
        params.putString(FaceVerifySdk.USER_ID, config.userId);
        params.putString(FaceVerifySdk.SIGN, config.sign);
        params.putString(FaceVerifySdk.MODE, config.mode);
        params.putString(FaceVerifySdk.LICENCE, config.licence);
        FaceVerifySdk.verify(context, params, (code, message) -> {
            // Only CODE_SUCCESS counts as success. Every other code goes to onFailed.
            if (code == FaceVerifySdk.CODE_SUCCESS) {
                listener.onSucceed();
            } else {
                // The numeric code is turned into a String, so the SDK's codes and this class's
                // own parameter codes share one onFailed signature.
                listener.onFailed(String.valueOf(code), message);
            }
        });
    }
}
