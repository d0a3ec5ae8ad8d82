/*
 * Single-method callback that hands back one result of type T.
 */
package app.core;

public interface Callback<T> {
    void onResult(T result);
}
