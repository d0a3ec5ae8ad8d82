// Stand-in for the QQ open SDK's Tencent entry point (the maker's SDK, not fetched). A plain sign-in
// stand-in: login asks the QQ app for an authorisation through an activity result, and nobody is
// signed in unless that result arrives (onActivityResultData reads it and tells the listener).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    /** Extras of the request: the app id and the scope asked for. */
    public static final String KEY_APP_ID = "client_id";
    public static final String KEY_SCOPE = "scope";
    /** Extras of the result: the response JSON, or an error code, message and detail. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra(KEY_APP_ID, appId).putExtra(KEY_SCOPE, scope);
        try {
            activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            return -1;
        }
        return 0;
    }

    /** Nothing of a sign-in is kept here, so there is nothing to forget. */
    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int error = data.getIntExtra(KEY_ERROR_CODE, 0);
        String response = data.getStringExtra(KEY_RESPONSE);
        if (error != 0) {
            listener.onError(new UiError(error, data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
        } else if (response == null) {
            listener.onError(new UiError(-4, "no response", null));
        } else {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }
}
