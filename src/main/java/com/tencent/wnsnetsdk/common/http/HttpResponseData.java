package com.tencent.wnsnetsdk.common.http;

/**
 * Result of a DirectHttpTask: errorCode 0 when the exchange took place, then the HTTP status and
 * body.
 */
public class HttpResponseData {
    public int errorCode;
    public int httpStatus;
    public String errorInfo;
    public byte[] body;
}
