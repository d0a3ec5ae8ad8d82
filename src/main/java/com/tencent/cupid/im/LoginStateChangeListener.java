/*
 * Login state callbacks; onLoginSuccess has an empty default, so implementers may skip it.
 */
package com.tencent.cupid.im;

public interface LoginStateChangeListener {

    void onKickedOffline();
    void onUserSigExpired();
    default void onLoginSuccess(String userId) {
    }

}
