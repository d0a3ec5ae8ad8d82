/*
 * Enumerates the five login methods that the login package distinguishes.
 */
package app.core.login;

public enum LoginType {
    QQ,
    WX,
    PHONE,
    GOOGLE,
    FACEBOOK;
}
