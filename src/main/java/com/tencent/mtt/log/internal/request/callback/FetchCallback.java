package com.tencent.mtt.log.internal.request.callback;

/**
 * A request's outcome: code 0 and the response body, or an error code and message.
 */
public interface FetchCallback {
  void onResult(int resultCode, String resultMsg);
}
