package app.core.feedback;

import android.content.Context;

/**
 * 提供反馈能力
 *
 */
public interface FeedbackService {

    /**
     * 发送反馈
     *
     * @param context  上下文
     * @param uid      反馈用户的ID
     * @param callback 反馈回调结果
     */
    void sendFeedback(Context context, String uid, FeedbackCallback callback);

    /**
     * 压缩日志
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    void compressLogAsync(Context context, UploadCallback callback);

    /**
     * 反馈回调
     */
    interface FeedbackCallback {
        /**
         * 反馈成功回调
         */
        void onSucceed();

        /**
         * 反馈失败回调
         *
         * @param retCode 结果错误码
         * @param retMsg  结果错误信息
         */
        void onFailed(String retCode, String retMsg);
    }

    /**
     * 压缩结果回调
     */
    interface UploadCallback {
        /**
         * 压缩成功回调
         *
         * @param target 压缩后的文件路径
         */
        void onCompressed(String target);

        /**
         * 压缩失败回调
         *
         * @param retCode 结果错误码
         * @param retMsg  结果错误信息
         */
        void onFailed(String retCode, String retMsg);
    }
}
