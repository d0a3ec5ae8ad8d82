/*
 * Sends a byte request from Dart through RequestBuilder and returns the response bytes.
 * onMethodCall reads "strCmd" as the target, "transInfo" as headers and "req_bytes" as the body,
 * and only "sendRequestWithTRPC" sends. The receive, timeout and error listeners answer Dart with
 * the bytes, with "-1" "timeout", or with the error code as a string.
 */
package app.flutter.channel;

import android.text.TextUtils;

import app.core.request.ErrorListener;
import app.core.request.ReceiveListener;
import app.core.request.RequestBuilder;
import app.core.request.TimeoutListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrpcPlugin extends BasePlugin {

  public final Logger logger = LoggerFactory.getLogger("ChannelPlugin");

  @NotNull
  @Override
  public String getChannelName() {
    return "litenow.qq.com/cs";
  }

  @Override
  public void onMethodCall(@NotNull final MethodCall call, @NotNull final Result result) {

    final String cmd = call.argument("strCmd");
    final byte[] data = call.argument("req_bytes");
    final Map<String, String> transInfo = call.argument("transInfo");
    // The empty "strCmd" check runs before the method name is compared, so any method without
    // strCmd, known or not, gets "-1001" rather than notImplemented.
    if (TextUtils.isEmpty(cmd)) {
      result.error("-1001", "illegal arg", null);
      return;
    }
    if (Intrinsics.areEqual("sendRequestWithTRPC", call.method)) {
      final RequestBuilder requestBuilder = new RequestBuilder();
      requestBuilder.setUrl(cmd);
      requestBuilder.setHeaders(transInfo);
      requestBuilder.setReceiveListener(new ReceiveListener() {
        @Override
        public final void onRecv(byte[] bytes) {
          if (logger.isInfoEnabled()) {
            logger.info("METHOD_TRPC_REQUEST onRecv");
          }
          result.success(bytes);
        }
      });
      requestBuilder.setTimeoutListener(new TimeoutListener() {
        @Override
        public final void onTimeout() {
          if (logger.isInfoEnabled()) {
            logger.info("METHOD_TRPC_REQUEST onTimeout");
          }
          result.error("-1", "timeout", null);
        }
      });
      requestBuilder.setErrorListener(new ErrorListener() {
        @Override
        public final void onError(int code, String msg) {
          if (logger.isInfoEnabled()) {
            logger.info("METHOD_TRPC_REQUEST onError, code " + code + ", msg " + msg);
          }
          // The numeric error code becomes the string code Dart sees, so 404 becomes "404"; the
          // message goes through as is.
          result.error(String.valueOf(code), msg, null);
        }
      });
      requestBuilder.send(data);
    } else {
      result.notImplemented();
    }
  }

}
