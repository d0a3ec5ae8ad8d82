/*
 * Passes an IM SDK login outcome to a Flutter result: success with null, or an error whose code is
 * the SDK's integer code as a string.
 */
package app.flutter.channel;

import com.tencent.cupid.im.TIMCallback;

import io.flutter.plugin.common.MethodChannel;

public final class ImLoginCallback implements TIMCallback{

    public final MethodChannel.Result result;
    public ImLoginCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onError(int code, String msg) {
        result.error(String.valueOf(code), msg, null);
    }

    @Override
    public void onSuccess() {
        result.success(null);
    }
}
