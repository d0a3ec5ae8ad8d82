/*
 * Collects a request's url, headers, payload and listeners through chained setters. Calling send
 * hands the builder itself to the WnsManager component from ComponentRegistry. Set the url,
 * headers and listeners before send, because send submits the builder at once.
 */
package app.core.request;

import app.core.component.ComponentRegistry;

import java.util.Map;

/**
 * Builder for a WNS request.
 */
public class RequestBuilder {

    public String url;
    public Map<String, String> headers;
    public byte[] data;
    public ErrorListener errorListener;
    public ReceiveListener receiveListener;
    public TimeoutListener timeoutListener;
    public int priority = 0;
    public int flags = 0;

    /**
     * 设置错误监听器
     */
    public RequestBuilder setErrorListener(ErrorListener listener) {
        errorListener = listener;
        return this;
    }

    /**
     * Set receive listener.
     */
    public RequestBuilder setReceiveListener(ReceiveListener listener) {
        receiveListener = listener;
        return this;
    }

    /**
     * Set timeout listener.
     */
    public RequestBuilder setTimeoutListener(TimeoutListener listener) {
        timeoutListener = listener;
        return this;
    }

    /**
     * 发送请求
     */
    public RequestBuilder send(byte[] data) {
        // The payload is stored on the builder rather than passed on its own, so WnsManager reads
        // everything from this object.
        this.data = data;
        ComponentRegistry.get(WnsManager.class).send(this);
        return this;
    }

    /**
     * Set http headers.
     */
    public RequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Set url.
     */
    public RequestBuilder setUrl(String serviceUrl) {
        url = serviceUrl;
        return this;
    }

}
