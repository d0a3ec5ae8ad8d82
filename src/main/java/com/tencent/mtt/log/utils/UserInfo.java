package com.tencent.mtt.log.utils;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.LogHost;

public class UserInfo {

  /** An empty id leaves the one set before. */
  public static void setUserId(String userId) {
    if (!TextUtils.isEmpty(userId)) {
      LogHost.INSTANCE.setUserId(userId);
    }
  }
}
