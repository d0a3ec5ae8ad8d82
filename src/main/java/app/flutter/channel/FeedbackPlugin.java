/*
 * Exposes two native feedback actions on "flutter_base/feedback". compressLog asks
 * FeedbackServiceImpl to zip the native logs and answers with the zip's file path, and feedback
 * sends a report for a user id. Both use the application Context taken in onAttachedToEngine and
 * cleared in onDetachedFromEngine. Both answer Dart from the service callbacks rather than
 * directly.
 */
package app.flutter.channel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.feedback.FeedbackService;
import app.core.feedback.FeedbackServiceImpl;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  描述:反馈渠道插件
 *
 */
public class FeedbackPlugin extends BasePlugin {

  public final Logger logger = LoggerFactory.getLogger("FeedBackPlugin");

  public Context context;

  @Override
  public String getChannelName() {
    return "flutter_base/feedback";
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    super.onAttachedToEngine(binding);
    context = binding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(@NonNull final FlutterPlugin.FlutterPluginBinding binding) {
    super.onDetachedFromEngine(binding);
    context = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (logger.isInfoEnabled()) {
      logger.info("{} call", call.method);
    }

    switch (call.method) {
      case "compressLog":
        compressLog(call, result);
        break;
      case "feedback":
        feedback(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * 压缩 native 这边的日志
   *
   * @param call   flutter 侧 传递过来的参数
   * @param result 面向 flutter 侧的 回调
   */
  public final void compressLog(MethodCall call, final MethodChannel.Result result) {
    // The call's arguments are not read, and a fresh service instance is made for each call. The
    // result is answered from the callbacks: the file path on success, or the service's code and
    // message with a fixed details string.
    final FeedbackServiceImpl feedbackService = new FeedbackServiceImpl();
    feedbackService.compressLogAsync(context, new FeedbackService.UploadCallback() {

      @Override
      public void onCompressed(String filePath) {
        result.success(filePath);
      }

      @Override
      public void onFailed(String code, String msg) {
        result.error(code, msg, "native 压缩失败");
      }
    });
  }

  /**
   * 反馈
   *
   * @param call   flutter 侧 传递过来的参数
   * @param result 面向 flutter 侧的 回调
   */
  public final void feedback(MethodCall call, final MethodChannel.Result result) {
    final String uid = call.argument("uid");
    // A missing or empty "uid" is rejected with "illegal_arg" before the service is touched, so
    // sendFeedback never receives an empty id from this path.
    if (TextUtils.isEmpty(uid) || uid == null) {
      result.error("illegal_arg", "empty uid", null);
      return;
    }

    logger.debug("feedback 从 dart 层收到的 UID: {}", uid);
    // 调用 sdk 中 具体做事 实现类
    final FeedbackServiceImpl feedbackService = new FeedbackServiceImpl();
    // onSucceed answers null and onFailed forwards the service's code and message; both log before
    // replying.
    feedbackService.sendFeedback(context, uid, new FeedbackService.FeedbackCallback() {
      @Override
      public void onFailed(String code, String msg) {
        logger.info("反馈失败,error code: {}, error errorMsg: {},", code, msg);
        result.error(code, msg, "sdk 回包错误");
      }

      @Override
      public void onSucceed() {
        logger.info("反馈成功");
        result.success(null);
      }
    });
  }

}
