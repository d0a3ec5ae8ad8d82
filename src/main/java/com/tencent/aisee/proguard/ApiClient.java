/*
 * Builds OkHttp requests against the configured base address with the SDK's common parameters
 * added. Each request runs inside an Rx Observable on the io scheduler, and the result goes back
 * to the caller on the main thread. JSON calls go through deliver and return either a Gson-parsed
 * HttpResult or the raw body. Uploads stream the file as multipart form data through ProgressBody
 * and report to an UploadCallback. All calls share one OkHttp client and one Gson in a lazily
 * created singleton.
 */
package com.tencent.aisee.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.model.Member;
import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.response.HttpResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Client of the feedback API. Calls run on Rx's io threads and are delivered on the main thread.
 * The base address is read from the system property {@value #BASE_PROPERTY} at each call.
 */
public class ApiClient {
    public static final String BASE_PROPERTY = "aisee.api.base";
    private static final String DEFAULT_BASE = "https://h5.aisee.qq.com";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Posting to a main-looper Handler turns it into an executor, so observeOn(MAIN) runs
     * callbacks on the UI thread.
     */
    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully built client.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private static String url(String path) {
        // The property is read on every call, so changing it redirects later requests without a
        // restart.
        return CollectionUtils.addCommonParams(GlobalConfig.getInstance().getAppContext(),
                System.getProperty(BASE_PROPERTY, DEFAULT_BASE) + path);
    }

    public void getCategoryList(String parentId, ApiObserver<HttpResult<List<Category>>> observer) {
        Type type = new TypeToken<HttpResult<List<Category>>>() { }.getType();
        // A null parentId is sent as an empty value, as in parentId= with nothing after it.
        String url = url("/api/categories") + "&parentId=" + (parentId == null ? "" : parentId);
        // Parsing runs inside the callable, so JSON errors reach the observer's onError in the
        // same way network errors do.
        deliver(() -> gson.<HttpResult<List<Category>>>fromJson(call(new Request.Builder().url(url).build()).string(), type), observer);
    }

    public void getMemberList(Context context, ApiObserver<HttpResult<List<Member>>> observer) {
        Type type = new TypeToken<HttpResult<List<Member>>>() { }.getType();
        Request request = new Request.Builder().url(url("/api/members")).build();
        deliver(() -> gson.<HttpResult<List<Member>>>fromJson(call(request).string(), type), observer);
    }

    public void submitFeedback(Context context, FeedbackRequestBody body, ApiObserver<ResponseBody> observer) {
        Request request = new Request.Builder().url(url("/api/feedback"))
                .post(RequestBody.create(gson.toJson(body), JSON)).build();
        // The raw body is delivered unparsed, which leaves reading the envelope to the observer.
        deliver(() -> call(request), observer);
    }

    public void uploadImage(File file, UploadCallback<ResponseBody> callback) {
        upload("/api/upload/image", file, null, callback);
    }

    public void uploadVideo(File file, UploadCallback<ResponseBody> callback) {
        upload("/api/upload/video", file, null, callback);
    }

    /** Attaches a file (e.g. a log zip) to the feedback feedbackId. */
    public void upload(File file, UploadCallback<ResponseBody> callback, String feedbackId) {
        upload("/api/attachment", file, feedbackId, callback);
    }

    private void upload(String path, File file, String feedbackId, UploadCallback<ResponseBody> callback) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new ProgressBody(file, callback));
        // Image and video uploads pass null here and send only the file part.
        if (feedbackId != null) {
            form.addFormDataPart("feedbackId", feedbackId);
        }
        Request request = new Request.Builder().url(url(path)).post(form.build()).build();
        // Success receives the copied body, any exception goes to onFailure, and onComplete
        // follows a success.
        Observable.fromCallable(() -> call(request)).subscribeOn(Schedulers.io()).observeOn(MAIN)
                .subscribe(callback::onSuccess, callback::onFailure, callback::onComplete);
    }

    private <T> void deliver(Callable<T> work, Observer<T> observer) {
        Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(observer);
    }

    /** Runs the request; the body is read here, off the main thread. */
    private ResponseBody call(Request request) throws IOException {
        // Closing the response frees the connection, which is why the body bytes are copied out
        // first; the returned body stays readable after this block.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an IOException, so it reaches onError or onFailure
                // with a message such as "HTTP 404 /api/members".
                throw new IOException("HTTP " + response.code() + " " + request.url().encodedPath());
            }
            ResponseBody body = response.body();
            return ResponseBody.create(body.bytes(), body.contentType());
        }
    }

    /** A file body that reports the share written so far, in percent. */
    private static class ProgressBody extends RequestBody {
        private final File file;
        private final UploadCallback<?> callback;

        ProgressBody(File file, UploadCallback<?> callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // This runs inside execute on the io thread, so onProgress is called off the main
            // thread.
            long total = contentLength(), done = 0;
            try (Source source = Okio.source(file)) {
                long n;
                while ((n = source.read(sink.getBuffer(), 8192)) != -1) {
                    done += n;
                    // Flushing each chunk makes the percentage track bytes handed on to the
                    // network rather than bytes still buffered.
                    sink.flush();
                    // Progress is reported after each chunk of up to 8192 bytes, so a 20000-byte
                    // file reports 40, 81 and 100. The check for a total of 0 keeps the division
                    // from dividing by zero.
                    callback.onProgress(total == 0 ? 100 : (int) (done * 100 / total));
                }
            }
        }
    }
}
