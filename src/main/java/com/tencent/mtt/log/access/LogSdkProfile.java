package com.tencent.mtt.log.access;

/**
 * The SDK's working profile; one so far.
 */
public enum LogSdkProfile {
  DEFAULT
}
