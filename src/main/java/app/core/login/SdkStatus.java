/*
 * Three-state status value: busy, ok or failed.
 */
package app.core.login;

public enum SdkStatus {
    BUSY,
    OK,
    FAIL,
}
