/*
 * Forwards a fetch callback's result code and message to the owning RemotePluginConfig, together
 * with the request it was created for, so the parsed response can be attached to that request.
 */
package com.tencent.mtt.log.internal.plugin;

import com.tencent.mtt.log.internal.request.callback.FetchCallback;

public class FetchResultListener implements FetchCallback {

  public final RemotePluginConfig owner;
  public final FetchRequest request;

  public FetchResultListener(RemotePluginConfig owner, FetchRequest request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public void onResult(int resultCode, String resultMsg) {
    RemotePluginConfig.dispatchFetchResult(this.owner, this.request, resultCode, resultMsg);
  }
}
