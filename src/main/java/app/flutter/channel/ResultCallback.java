/*
 * Answers a Flutter result with the string a Callback delivers, sending an empty string in place
 * of null.
 */
package app.flutter.channel;

import androidx.annotation.Nullable;

import app.core.Callback;

import io.flutter.plugin.common.MethodChannel.Result;

public final class ResultCallback<T> implements Callback<String> {

    public final Result result;
    public ResultCallback(Result result) {
        this.result = result;
    }

    @Override
    public final void onResult(@Nullable String t) {
        result.success(t == null ? "" : t);
    }
}
