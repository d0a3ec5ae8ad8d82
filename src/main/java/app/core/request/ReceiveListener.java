/*
 * Receives the raw response bytes of a request.
 */
package app.core.request;

public interface ReceiveListener {
    void onRecv(byte[] data);
}
