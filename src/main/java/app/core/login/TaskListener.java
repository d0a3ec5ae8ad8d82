/*
 * Receives a task's start and progress updates, with a checksum and bidInfo string.
 */
package app.core.login;

public interface TaskListener {
    void onStart();
    void onProgress(int progress, int checksum, String bidInfo);
}
