/*
 * A generic envelope that Gson fills from a reply, with data typed by the caller's TypeToken.
 */
package com.tencent.aisee.network.response;

/**
 * The server's envelope: {"code":0,"msg":"","data":...}; code 0 is success.
 */
public class HttpResult<T> {
    private int code;
    /**
     * There is no getter, so msg can only be read through toString.
     */
    private String msg;
    private T data;

    public int getCode() { return code; }
    public T getData() { return data; }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
