package com.tencent.mtt.log.internal.exception;

/**
 * A failure of the SDK with its error code (7xxx start, 2xxx plugins, 8xxx requests).
 */
public class LogSdkException extends Exception {

  public final int errorCode;
  public final String errorMessage;

  public LogSdkException(int errorCode, String errorMessage) {
    super(errorCode + ": " + errorMessage);
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
