package app.crash.pay;

import android.app.Activity;
import android.text.TextUtils;

import billing.sdk.BillingSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchase over the billing SDK: init with the user's openId, fetch the goods of a list of
 * product ids, launch the purchase of one.
 */
public final class MidasPay {

    private MidasPay() {
    }

    /** What MidasPayPlugin hands over; each check tells whether one step has what it needs. */
    public static final class PayParams {
        public String openId;
        public List<String> productIds;
        public String productId;

        public boolean checkInitParams() {
            return !TextUtils.isEmpty(openId);
        }

        public boolean checkGoodsParams() {
            if (!checkInitParams() || productIds == null || productIds.isEmpty()) {
                return false;
            }
            for (String id : productIds) {
                if (TextUtils.isEmpty(id)) {
                    return false;
                }
            }
            return true;
        }

        public boolean checkPayParams() {
            return checkInitParams() && !TextUtils.isEmpty(productId);
        }
    }

    public interface GoodsCallback {
        void onGoods(Object goods);
    }

    public interface PayCallback {
        void onPayFinished(PayResult result);
    }

    /** A purchase's outcome: the billing code, whether it was paid, and the product. */
    public static final class PayResult {
        public final int code;
        public final String productId;

        PayResult(int code, String productId) {
            this.code = code;
            this.productId = productId;
        }

        public Map<String, Object> getResult() {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("paid", code == BillingSdk.RESULT_OK);
            map.put("productId", productId);
            return map;
        }
    }

    public static void init(Activity activity, PayParams params) {
        BillingSdk.init(activity, params.openId);
    }

    public static void fetchIapGoods(PayParams params, GoodsCallback callback) {
        BillingSdk.queryProducts(params.productIds, callback::onGoods);
    }

    public static void launch(Activity activity, PayParams params, PayCallback callback) {
        BillingSdk.purchase(activity, params.productId, code -> callback.onPayFinished(new PayResult(code, params.productId)));
    }
}
