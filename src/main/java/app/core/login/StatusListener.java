/*
 * Notified when login state changes or when login is cancelled.
 */
package app.core.login;

public interface StatusListener {
    void onStatusChanged(boolean isLoggedIn);
    void onCancel();
}
