package com.tencent.mtt.log.internal.exception;

/**
 * A plugin that can't be loaded or started.
 */
public class PluginException extends LogSdkException {

  public PluginException(int errorCode, String errorMessage) {
    super(errorCode, errorMessage);
  }
}
