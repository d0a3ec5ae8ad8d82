/*
 * Receives either a raw byte payload or a failure code and message.
 */
package app.core.login;

public interface DataListener {
    void onData(byte[] data);

    void onFail(int retCode, String retMsg);
}
