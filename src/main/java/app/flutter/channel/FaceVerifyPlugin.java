/*
 * Starts real-name face verification from Dart. The plugin keeps the current Activity from attach
 * until detach, and onMethodCall routes "requestFaceVerify" to requestFaceVerify. That method
 * checks eight string arguments, copies them into a FaceVerifyConfig, and hands the config with
 * the Activity to FaceVerifyImpl. The Dart result is answered either by a validation error before
 * the SDK is called or later by the listener's success or failure callback. Any other method name
 * gets notImplemented.
 */
package app.flutter.channel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.cupid.faceverify.FaceVerify;
import com.tencent.cupid.faceverify.FaceVerifyConfig;
import com.tencent.cupid.faceverify.FaceVerifyImpl;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  描述:实名认证 渠道插件
 *
 */
public class FaceVerifyPlugin extends BasePlugin {

    public final Logger logger = LoggerFactory.getLogger("FaceVerifyPlugin");

    /**
     * Set in onAttachedToActivity and cleared in onDetachedFromActivity; requestFaceVerify passes
     * whatever it holds at call time to the SDK.
     */
    public Activity activity;

    @Override
    public String getChannelName() {
        return "flutter_base/face_verify";
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        super.onAttachedToActivity(binding);
        logger.info("onAttachedToActivity");
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        super.onDetachedFromActivity();
        // Cleared so a later request does not hand the SDK a destroyed Activity; after detach the
        // SDK receives null instead.
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (logger.isInfoEnabled()) {
            logger.info("${} call", call.method);
        }

        switch (call.method) {
            case "requestFaceVerify":
                requestFaceVerify(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 实名认证
     *
     * @param call   flutter 侧 传递过来的参数
     * @param result 面向 flutter 侧的 回调
     */
    public final void requestFaceVerify(MethodCall call, final MethodChannel.Result result) {
        // network api out params
        final String faceId = call.argument("faceId");
        // Arguments are checked in this order, and the first empty one ends the call with code
        // "-201" and a message naming its key. For example, with nonce and sign both empty the
        // reply is "empty nonce". TextUtils.isEmpty treats a missing argument (null) the same as
        // an empty string.
        if (TextUtils.isEmpty(faceId)) {
            result.error("-201", "empty faceId", null);
            return;
        }
        final String agreementNo = call.argument("agreementNo");
        if (TextUtils.isEmpty(agreementNo)) {
            result.error("-201", "empty agreementNo", null);
            return;
        }
        final String wbAppId = call.argument("wbAppId");
        if (TextUtils.isEmpty(wbAppId)) {
            result.error("-201", "empty wbAppId", null);
            return;
        }
        final String nonce = call.argument("nonce");
        if (TextUtils.isEmpty(nonce)) {
            result.error("-201", "empty nonce", null);
            return;
        }
        final String uid = call.argument("userId");
        if (TextUtils.isEmpty(uid)) {
            result.error("-201", "empty userId", null);
            return;
        }
        final String sign = call.argument("sign");
        if (TextUtils.isEmpty(sign)) {
            result.error("-201", "empty sign", null);
            return;
        }
        // extra flutter out params
        final String mode = call.argument("mode");
        if (TextUtils.isEmpty(mode)) {
            result.error("-201", "empty mode", null);
            return;
        }
        // mode must also pass FaceVerifyConfig.isLegalMode; a non-empty value that it rejects gets
        // the separate code "-202".
        if (!FaceVerifyConfig.isLegalMode(mode)) {
            result.error("-202", "error mode str", null);
            return;
        }
        final String licence = call.argument("licence");
        if (TextUtils.isEmpty(licence)) {
            result.error("-201", "empty licence", null);
            return;
        }

        // 设置到 SDK 那边的模型上
        FaceVerifyConfig config = new FaceVerifyConfig();
        config.faceId = faceId;
        config.agreementNo = agreementNo;
        config.wbAppId = wbAppId;
        config.nonce = nonce;
        config.userId = uid;
        config.sign = sign;
        config.mode = mode;
        config.licence = licence;

        logger.debug("face verify 从 dart 接受到的数据: {}", config.toString());
        // 调用 sdk 中 具体做事 实现类
        final FaceVerifyImpl faceVerify = new FaceVerifyImpl();
        // From here the listener owns the reply. onSucceed answers null, and onFailed passes the
        // SDK's code and message through with a fixed details string, so Dart can see SDK error
        // codes as well as the plugin's own "-201" and "-202".
        faceVerify.requestFaceVerify(activity, config, new FaceVerify.FaceVerifyResultListener() {

            @Override
            public void onSucceed() {
                logger.info("实名认证成功");
                result.success(null);
            }

            @Override
            public void onFailed(String code, String msg) {
                logger.info("实名认证失败,error code: {}, error errorMsg: {},", code, msg);
                result.error(code, msg, "sdk 回包错误");
            }
        });
    }

}
