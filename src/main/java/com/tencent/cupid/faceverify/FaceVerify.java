/*
 * Face verification contract: a caller passes an Android Context and a config, and the listener
 * reports success, or failure with a string code and message.
 */
package com.tencent.cupid.faceverify;

import android.content.Context;

public interface FaceVerify {

    void requestFaceVerify(Context context, FaceVerifyConfig config, FaceVerifyResultListener listener);

    interface FaceVerifyResultListener {
        void onSucceed();
        void onFailed(String errorCode, String errorMessage);
    }
}
