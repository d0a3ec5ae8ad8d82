/*
 * Connection state callbacks for success, in-progress and failure, each without arguments.
 */
package com.tencent.cupid.im;

public interface ConnectStateChangeListener {

    void onConnectSuccess();

    void onConnecting();

    void onConnectFailed();

}
