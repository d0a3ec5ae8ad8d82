/*
 * Drives in-app purchase through MidasPay for Dart on "flutter_base/pay/recharge". initPayModule,
 * fetchIAPGoods and launchPay each read their arguments, fill a MidasPay.PayParams, run that
 * object's own check, and then call MidasPay. The Activity kept between attach and detach is
 * passed to init and launch. Error codes separate the causes: "-201" for a missing argument, and
 * "-203", "-205" and "-204" for failed init, goods and pay checks.
 */
package app.flutter.channel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.crash.pay.MidasPay;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MidasPayPlugin extends BasePlugin {

    public final Logger logger = LoggerFactory.getLogger("MidasPlugin");

    /**
     * Set on attach and null after detach; init and launch pass its current value to MidasPay.
     */
    public Activity activity;

    @Override
    public String getChannelName() {
        return "flutter_base/pay/recharge";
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
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (logger.isInfoEnabled()) {
            logger.info("${} call", call.method);
        }
        switch (call.method) {
            case "initPayModule":
                initPay(call, result);
                break;
            case "fetchIAPGoods":
                fetchIapGoods(call, result);
                break;
            case "launchPay":
                launchPay(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * init pay module
     *
     * @param call   flutter 侧 传递过来的参数
     * @param result 面向 flutter 侧的 回调
     */
    public final void initPay(MethodCall call, final MethodChannel.Result result) {
        final String openId = call.argument("openId");
        if (openId == null || TextUtils.isEmpty(openId)) {
            result.error("-201", "empty openId", null);
            return;
        }

        // 设置到 SDK 那边的模型上
        MidasPay.PayParams config = new MidasPay.PayParams();
        config.openId = openId;

        // checkInitParams runs only after openId is known to be non-empty, so a "-203" means the
        // params object itself rejected the value.
        if (!config.checkInitParams()) {
            result.error("-203", "Midas 初始化参数出错", null);
            return;
        }

        // 调用 sdk 中 具体做事 实现类
        MidasPay.init(activity, config);
        // Success is answered with a fixed string as soon as MidasPay.init returns; the reply does
        // not report any later outcome of initialisation.
        result.success("centauri init success.");
    }

    /**
     * 获取商品列表
     *
     * @param call   flutter 侧 传递过来的参数
     * @param result 面向 flutter 侧的 回调
     */
    public final void fetchIapGoods(MethodCall call, final MethodChannel.Result result) {
        // inner params
        final String openId = call.argument("openId");
        if (TextUtils.isEmpty(openId)) {
            result.error("-201", "empty openId", null);
            return;
        }
        final List<String> productList = call.argument("productIds");
        // productIds must be a non-empty list; an absent key and an empty list both get "-201"
        // with "empty productIds".
        if (productList == null || productList.isEmpty()) {
            result.error("-201", "empty productIds", null);
            return;
        }
        MidasPay.PayParams params = new MidasPay.PayParams();
        params.openId = openId;
        params.productIds = productList;

        if (!params.checkGoodsParams()) {
            result.error("-205", "Midas 获取货品列表参数出错", null);
            return;
        }

        // 调用 sdk 中 具体做事 实现类
        MidasPay.fetchIapGoods(params, result::success);
    }

    /**
     * 支付
     *
     * @param call   flutter 侧 传递过来的参数
     * @param result 面向 flutter 侧的 回调
     */
    public final void launchPay(MethodCall call, final MethodChannel.Result result) {
        // inner params
        final String openId = call.argument("openId");
        // launchPay sets the single productId, while fetchIapGoods sets the productIds list on the
        // same PayParams type, and each uses its own check method.
        if (TextUtils.isEmpty(openId)) {
            result.error("-201", "empty openId", null);
            return;
        }

        final String productId = call.argument("productId");
        if (TextUtils.isEmpty(productId)) {
            result.error("-201", "empty productId", null);
            return;
        }

        final MidasPay.PayParams params = new MidasPay.PayParams();
        params.openId = openId;
        params.productId = productId;

        if (!params.checkPayParams()) {
            result.error("-204", "Midas 支付参数出错", null);
            return;
        }

        // 调用 sdk 中 具体做事 实现类
        MidasPay.launch(activity, params, iapRet -> result.success(iapRet.getResult()));
    }

}
