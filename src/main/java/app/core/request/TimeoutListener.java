/*
 * Notified when a request times out; the callback carries no data.
 */
package app.core.request;

public interface TimeoutListener {
    void onTimeout();
}
