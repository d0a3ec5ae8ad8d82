package com.tencent.mtt.log.internal.network;

import android.content.Intent;

/**
 * Told of each connectivity change broadcast.
 */
public interface NetworkChangeListener {
  void onNetworkChange(Intent intent);
}
