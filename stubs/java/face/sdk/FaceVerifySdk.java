// Stand-in for the face-verification SDK (a camera flow and a verification service that can't be
// had here). It checks that every parameter is there, then answers as a user who did not complete
// the verification. Its names are this stand-in's own.
package face.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class FaceVerifySdk {
    public static final String FACE_ID = "faceId";
    public static final String ORDER_NO = "orderNo";
    public static final String APP_ID = "appId";
    public static final String NONCE = "nonce";
    public static final String USER_ID = "userId";
    public static final String SIGN = "sign";
    public static final String MODE = "mode";
    public static final String LICENCE = "licence";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PARAM_ERROR = 1001;
    public static final int CODE_USER_CANCELED = 2001;

    public interface Callback {
        void onResult(int code, String message);
    }

    private FaceVerifySdk() {
    }

    public static void verify(Context context, Bundle params, Callback callback) {
        int code = CODE_USER_CANCELED;
        String message = "user did not complete the verification";
        for (String key : new String[] {FACE_ID, ORDER_NO, APP_ID, NONCE, USER_ID, SIGN, MODE, LICENCE}) {
            if (TextUtils.isEmpty(params.getString(key))) {
                code = CODE_PARAM_ERROR;
                message = "missing " + key;
                break;
            }
        }
        final int resultCode = code;
        final String resultMessage = message;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(resultCode, resultMessage));
    }
}
