/*
 * Submits a feedback body through ApiClient. When the server's reply parses as a success, it
 * deletes cache_feedback.txt from the app's files directory. When there is no body or no network,
 * nothing is sent and the file is left as it is.
 */
package com.tencent.aisee.proguard;

import android.content.Context;

import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.mobilebase.android.log.Log;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Sends a feedback that was saved while offline (cache_feedback.txt) once the network is back,
 * and drops the cached copy when the server took it.
 */
public class FeedbackCache {
    public static final String FILE = "cache_feedback.txt";

    public static void save(final Context context, FeedbackRequestBody body) {
        // Returns at once when offline, so the cached file stays for a later call.
        if (body == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        ApiClient.getInstance().submitFeedback(context, body, new ApiObserver<ResponseBody>() {
            @Override
            public void onSubscribed(Disposable disposable) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads and closes the body, so it can be read only once. A read or
                    // parse failure goes to the catch below and keeps the file.
                    if (ResponseParser.isSuccess(responseBody.string())) {
                        context.deleteFile(FILE);
                        Log.info("AiSee", "cached feedback sent");
                    }
                } catch (Exception e) {
                    // Only the message is logged. The cached file is not deleted on this path.
                    Log.error("AiSee", "cached feedback: " + e.getMessage());
                }
            }
        });
    }
}
