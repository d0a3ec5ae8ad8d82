/*
 * Implements a Flutter method channel that uploads a local video to an HTTP endpoint in fixed-size
 * parts and answers with the per-part hashes. onMethodCall routes "uploadVideo" to
 * handleUploadVideo, which validates the argument map and hands off to uploadInParts.
 * uploadInParts runs on its own thread, registers a latch for the filename in uploadLatches,
 * submits one UploadTask per part to a fixed pool and waits on the latch. Each UploadTask reads
 * its slice, posts it, records its part number and hash in a shared list and counts down; a part
 * that runs out of retries cancels the rest and drains the latch. Results are posted to the main
 * looper, because MethodChannel.Result must be answered on the platform thread.
 */
package app.flutter.channel;

import android.os.Handler;
import android.os.Looper;

import app.util2.Sha1Hasher;

import com.google.gson.Gson;

import kotlin.ExceptionsKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VideoUploadPlugin extends BasePlugin {
    public static final Gson serializer = new Gson();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registry of uploads in progress, keyed by filename; while an entry is present, uploadInParts
     * rejects the same filename with error "2".
     */
    public final ConcurrentHashMap<String, CountDownLatch> uploadLatches = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap getUploadLatches(VideoUploadPlugin plugin) {
        return plugin.uploadLatches;
    }

    public static final Gson getSerializer() {
        return serializer;
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public String getChannelName() {
        return "flutter_base/video_upload";
    }

    @Override
    public void onMethodCall(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
        String method = call.method;
        // Only "uploadVideo" is handled; the hash code test is a quick filter and equals still
        // decides, so any other name, or a null one, gets notImplemented.
        if (method != null && method.hashCode() == 1056354042 && method.equals("uploadVideo")) {
            handleUploadVideo(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Each of url, path, filename, ukey and authKey must be a String; the first missing or
     * non-String one, in that order, is reported as error "1" naming that key. A non-Map argument
     * is also error "1", and a path that does not exist is error "4".
     */
    public final void handleUploadVideo(io.flutter.plugin.common.MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
        Object arguments = call.arguments;
        if (arguments instanceof Map) {
            Map map = (Map) arguments;
            Object rawUrl = map.get("url");
            if (!(rawUrl instanceof String)) {
                rawUrl = null;
            }
            String url = (String) rawUrl;
            if (url != null) {
                Object rawPath = map.get("path");
                if (!(rawPath instanceof String)) {
                    rawPath = null;
                }
                String path = (String) rawPath;
                if (path != null) {
                    Object rawFilename = map.get("filename");
                    if (!(rawFilename instanceof String)) {
                        rawFilename = null;
                    }
                    String filename = (String) rawFilename;
                    if (filename != null) {
                        Object rawUkey = map.get("ukey");
                        if (!(rawUkey instanceof String)) {
                            rawUkey = null;
                        }
                        String ukey = (String) rawUkey;
                        if (ukey != null) {
                            Object rawAuthKey = map.get("authKey");
                            if (!(rawAuthKey instanceof String)) {
                                rawAuthKey = null;
                            }
                            String authKey = (String) rawAuthKey;
                            if (authKey != null) {
                                File file = new File(path);
                                if (!file.exists()) {
                                    result.error("4", "file not existed", null);
                                    return;
                                } else {
                                    uploadInParts(url, file, filename, ukey, authKey, result);
                                    return;
                                }
                            } else {
                                replyIllegalArgument(result, "authKey");
                                return;
                            }
                        } else {
                            replyIllegalArgument(result, "ukey");
                            return;
                        }
                    } else {
                        replyIllegalArgument(result, "filename");
                        return;
                    }
                } else {
                    replyIllegalArgument(result, "path");
                    return;
                }
            } else {
                replyIllegalArgument(result, "url");
                return;
            }
        } else {
            result.error("1", "unsupported arguments", null);
            return;
        }
    }

    public final void replyIllegalArgument(io.flutter.plugin.common.MethodChannel.Result result, String argName) {
        result.error("1", "illegal arg " + argName, null);
    }

    /* Splits the file into 6 MiB parts and uploads them on a pool of three threads. */
    public final void uploadInParts(final String url, final File file, final String filename, final String ukey, final String authKey, final io.flutter.plugin.common.MethodChannel.Result result) {
        if (this.uploadLatches.containsKey(filename)) {
            result.error("2", "the file is uploading", null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    long length = file.length();
                    long partSize = 6291456;
                    // Parts are the whole 6 MiB chunks plus one for any remainder: a
                    // 13,000,000-byte file gives 2 whole parts (12,582,912 bytes) and a remainder
                    // of 417,088, so 3 parts. An empty file gives 0 parts, the latch starts at
                    // zero, and the upload answers success with an empty JSON list.
                    int partCount = (int) (length / partSize);
                    if ((int) (length % partSize) != 0) {
                        partCount++;
                    }
                    // All part tasks add to this list from pool threads, hence the synchronized
                    // wrapper; its final size decides whether every part succeeded.
                    List resultList = Collections.synchronizedList(new ArrayList<>());
                    CountDownLatch latch = new CountDownLatch(partCount);
                    getUploadLatches(VideoUploadPlugin.this).put(filename, latch);
                    ExecutorService executor = Executors.newFixedThreadPool(3);
                    int partNum = 1;
                    if (1 <= partCount) {
                        while (true) {
                            // Each part gets its own RandomAccessFile so concurrent seeks and
                            // reads on pool threads don't share a file position; the task closes
                            // it when it ends.
                            RandomAccessFile raf = new RandomAccessFile(file, "r");
                            UploadTask task = new UploadTask(url, authKey, raf, filename, ukey, partNum, resultList, latch, executor);
                            try {
                                executor.execute(task);
                            } catch (RejectedExecutionException ignored) {
                                // the executor was shut down after a failed part
                                raf.close();
                            }
                            if (partNum == partCount) {
                                break;
                            }
                            partNum++;
                        }
                    }
                    // Returns once every part has counted down, or immediately after a failed part
                    // drains the latch to zero.
                    latch.await();
                    executor.shutdown();
                    getUploadLatches(VideoUploadPlugin.this).remove(filename);
                    // A drained latch leaves fewer entries than parts, which is reported as error
                    // "3".
                    if (partCount != resultList.size()) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public final void run() {
                                result.error("3", "upload failed", null);
                            }
                        });
                        return;
                    }
                    getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            // Gson turns the list into a JSON array of {partNum, partSha} objects
                            // in the order the parts finished, which need not be part-number
                            // order.
                            result.success(getSerializer().toJson(resultList));
                        }
                    });
                } catch (Throwable thrown) {
                    // A part's file could not be opened (a directory passes the existence check):
                    // the upload fails and its filename is free again.
                    getUploadLatches(VideoUploadPlugin.this).remove(filename);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            result.error("3", "upload failed", null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Uploads one part: it reads the part's slice of the file, posts it with its hash and records
     * the result. A success or a final failure counts the latch down for this part, and retries
     * run the same task again on the same pool thread.
     */
    public static final class UploadTask implements Runnable {
        /**
         * Retries already used by this task; after 3 retries, which makes 4 attempts in all, a
         * failure aborts the whole upload.
         */
        public int retryCount;
        public boolean uploaded;
        public final String url;
        public final RandomAccessFile raf;
        public final String filename;
        public final String ukey;
        public final int partNum;
        public final Collection<Map<String, Object>> resultList;
        public final CountDownLatch latch;
        public final ExecutorService executor;

        public UploadTask(String url, String authKey, RandomAccessFile raf, String filename, String ukey, int partNum, Collection<Map<String, Object>> resultList, CountDownLatch countDownLatch, ExecutorService executor) {
            this.url = url;
            this.raf = raf;
            this.filename = filename;
            this.ukey = ukey;
            this.partNum = partNum;
            this.resultList = resultList;
            this.latch = countDownLatch;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Set in a call that hands the part to a retry, which then counts it down itself.
            boolean retried = false;
            try {
                try {
                    URL requestUrl = new URL(url + "?filename=" + URLEncoder.encode(filename) + "&ukey=" + this.ukey
                            + "&partnum=" + this.partNum);
                    long length = raf.length();
                    // Part numbers start at 1, so part 3 starts at 2 × 6,291,456 = 12,582,912.
                    // With a 13,000,000-byte file its buffer is min(6,291,456, 417,088) = 417,088
                    // bytes, while earlier parts get the full 6 MiB.
                    long offset = (long) (this.partNum - 1) * 6291456;
                    byte[] bytes = new byte[Math.min(6291456, (int) (length - offset))];
                    raf.seek(offset);
                    raf.read(bytes);
                    // The hash string from Sha1Hasher is sent in the Content-SHA1 header and
                    // returned to Flutter with the part number.
                    String sha = Sha1Hasher.instance.sha1(bytes);
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
                    OkHttpClient client = clientBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(requestUrl);
                    requestBuilder.post(RequestBody.create(bytes));
                    requestBuilder.addHeader("Content-SHA1", sha);
                    // The call is synchronous, so the pool thread is held for the whole request;
                    // the 30-second write timeout bounds sending the body.
                    Response response = client.newCall(requestBuilder.build()).execute();
                    int code = response.code();
                    String message = response.message();
                    ResponseBody body = response.body();
                    String bodyText = body != null ? body.string() : null;
                    // A non-2xx status becomes an exception carrying code, message and body, so it
                    // takes the same retry path as a network error.
                    if (!response.isSuccessful()) {
                        throw new Exception("code=" + code + ", msg=" + message + ", body=" + bodyText);
                    }
                    // Added only after a successful response, so the list size equals the number
                    // of parts the server accepted.
                    resultList.add(MapsKt.mapOf(TuplesKt.to("partNum", this.partNum), TuplesKt.to("partSha", sha)));
                    uploaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginLogger.getLogger().info("upload video failed: " + e.getMessage() + "\n" + ExceptionsKt.stackTraceToString(e));
                    // Trace: the first failure at retryCount 0 sleeps one second and reruns with
                    // 1, then 2, then 3; the fourth failure finds retryCount at 3 and falls
                    // through to the abort.
                    if (retryCount < 3) {
                        Thread.sleep(1000L);
                        PluginLogger.getLogger().info("upload video failed, retry(" + retryCount + ")");
                        retryCount++;
                        retried = true;
                        // The nested run() does its own countdown and close; setting retried keeps
                        // this frame's finally from counting the same part down a second time.
                        run();
                        return;
                    }
                    // abort the whole upload: stop pending parts and release the waiting thread
                    for (Runnable pending : executor.shutdownNow()) {
                        ((UploadTask) pending).raf.close();
                    }
                    // Forcing the count to zero wakes uploadInParts, which then sees fewer results
                    // than parts and reports failure; parts that are still running may be
                    // interrupted by shutdownNow.
                    while (latch.getCount() > 0L) {
                        latch.countDown();
                    }
                } finally {
                    // Only a success or a final failure counts down here; a frame that handed the
                    // part off to a retry does not.
                    if (!retried && (uploaded || retryCount >= 3)) {
                        latch.countDown();
                    }
                    raf.close();
                }
            } catch (InterruptedException aborted) {
                // Another part aborted the upload (shutdownNow) while this one waited to retry.
            } catch (Throwable thrown) {
                // Lets the checked IOException from closing the file leave run() unchanged.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * The cast to the unchecked type parameter lets a checked Throwable be rethrown from
         * run(), which declares none; the return type only lets the call site write throw.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
