/*
 * Sends user feedback through the AiSee SDK and attaches a zip of the app's log directory.
 * sendFeedback validates its input, stores the callback in a shared field and starts AiSee. When
 * AiSee calls back, uploadCompressedLogs runs on DelayedExecutor's pool: it zips the logs, uploads
 * the zip under the feedback id and posts the result. compressLogAsync runs the same zip step and
 * reports through its own callback.
 */
package app.core.feedback;

import android.content.Context;
import android.text.TextUtils;

import app.core.executor.DelayedExecutor;
import app.logging2.FilePaths;
import app.util.ZipUtils;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.AiSeeConfig;
import com.tencent.aisee.network.model.CallbackData;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AISee 反馈
 *
 */
public class FeedbackServiceImpl implements FeedbackService {
    // 用于最终结果回调
    public FeedbackCallback callback;

    public Logger logger = LoggerFactory.getLogger("FeedBackImpl");

    @Override
    public void compressLogAsync(Context context, UploadCallback callback) {
        // Compression runs on DelayedExecutor's background pool, and the result is posted to the
        // main thread as a separate task.
        DelayedExecutor.execute(() -> {
            // Path errors inside compressLogs go to the callback field set by sendFeedback, if
            // any; this method's callback then gets "-111111113".
            String compressFilePath = compressLogs(context);
            // An empty path covers both a failed directory check and an IOException during
            // zipping.
            if (TextUtils.isEmpty(compressFilePath)) {
                logger.warn("压缩失败, 得到的文件地址为空");
                DelayedExecutor.post(() -> callback.onFailed("-111111113", "压缩失败, 得到的文件地址为空"));
                return;
            }

            DelayedExecutor.post(() -> callback.onCompressed(compressFilePath));
        });
    }

    @Override
    public void sendFeedback(Context context, String uid, FeedbackCallback callback) {
        this.callback = callback;
        // Invalid input is reported with -111111111 before AiSee is called; the callback field has
        // been overwritten in either case.
        if (!checkParams(context, uid, callback)) {
            if (callback != null) {
                callback.onFailed("-111111111", "传入Native参数错误");
            }
            return;
        }

        logger.info("AiSee 反馈, UID: {}", uid);
        // The SDK is started here, where the app first needs it; init ignores later calls.
        AiSee.init(context.getApplicationContext(), context.getPackageName(), false,
                new AiSeeConfig().setAppId(context.getPackageName()).setUserId(uid));
        // A repeated init is ignored, so the uid in its config only applies the first time.
        // setUserId applies the current uid on every call.
        AiSee.setUserId(uid);

        // 异步回调
        AiSee.getInstance().sendFeedback(context, callbackData -> onAiSeeCallback(context, callbackData));
    }

    public final boolean isAnyEmpty(String first, String second) {
        // Both arguments must be non-null; the result is true when either one has length zero.
        return first.isEmpty() || second.isEmpty();
    }

    /**
     * Rejects a null context, a null callback, and a null or empty uid.
     */
    public boolean checkParams(Context context, String uid, FeedbackCallback callback) {
        // 上下文、UID 和 回调不能为空
        if (context == null
                || uid == null || uid.isEmpty()
                || callback == null) {
            return false;
        }

        return true;
    }

    public final String compressLogs(Context context) {
        // 获取日志存放的位置
        String fileDir = FilePaths.getLogDirectory(context);
        // The zip name is joined straight onto parentDir, so parentDir must end with a separator.
        // For example, "/files/" and time 12345 give "/files/12345_aisee.zip".
        String parentDir = FilePaths.getFilesDirPath(context);

        // 日志位置 或者 文件目录不能为空
        if (isAnyEmpty(fileDir, parentDir)) {
            logger.warn("日志存放位置为空.fileDir: {}, parentDir: {}", fileDir, parentDir);
            if (callback != null) {
                callback.onFailed("-111111112", "日志路径错误.");
            }
            return "";
        }

        // 定义压缩后的文件地址
        String filePath = parentDir + System.currentTimeMillis() + "_aisee.zip";

        logger.info("反馈日志位置在: {},压缩后文件为: {}, ", fileDir, filePath);

        // 压缩文件
        try {
            ZipUtils.compressFile(fileDir, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("文件压缩异常:", e);
            // An IOException returns "" without calling the callback; callers treat the empty path
            // as failure.
            return "";
        }

        return filePath;
    }

    /**
     * Success means a zip path was produced, whatever uploadAttach does. If the directory check in
     * compressLogs failed, the callback has already received -111111112 and then also gets
     * -111111113 here.
     */
    public final void uploadCompressedLogs(Context context, CallbackData callbackData) {
        // 压缩文件
        String filePath = this.compressLogs(context);

        // 上传文件
        uploadAttachment(context, filePath, callbackData);

        // 返回结果
        DelayedExecutor.post(!TextUtils.isEmpty(filePath)
                ? () -> callback.onSucceed()
                : () -> callback.onFailed("-111111113", "文件压缩异常"));
    }

    public final void uploadAttachment(Context context, String filePath, CallbackData callbackData) {
        // An empty path skips the upload. callbackData supplies the AiSee feedback id that the zip
        // is attached to.
        if (TextUtils.isEmpty(filePath)) {
            logger.warn("压缩失败, 压缩后的文件路径为空, 不进行上传.");
            return;
        }

        // 上传反馈
        AiSee.uploadAttach(context, filePath, callbackData.getId());
    }

    public final void onAiSeeCallback(Context context, CallbackData callbackData) {
        logger.debug("收到 AiSee 的回调");
        // 线程异步压缩日志
        DelayedExecutor.execute(() -> uploadCompressedLogs(context, callbackData));
    }
}
