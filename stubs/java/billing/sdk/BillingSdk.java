// Stand-in for the in-app billing SDK (a billing service that can't be had here). It answers unpaid:
// it knows no products and no purchase completes. Only the tests replace its store. Its names are
// this stand-in's own.
package billing.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BillingSdk {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_PAID = 1;
    public static final int RESULT_NOT_INITIALIZED = 2;

    /** What a store answers; the SDK's own one sells nothing. */
    interface Store {
        List<Map<String, Object>> products(List<String> productIds);

        int purchase(String openId, String productId);
    }

    static Store store = new Store() {
        @Override
        public List<Map<String, Object>> products(List<String> productIds) {
            return new ArrayList<>();
        }

        @Override
        public int purchase(String openId, String productId) {
            return RESULT_NOT_PAID;
        }
    };

    public interface Listener<T> {
        void onResult(T value);
    }

    private static String openId;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private BillingSdk() {
    }

    public static void init(Activity activity, String userOpenId) {
        openId = userOpenId;
    }

    public static void queryProducts(List<String> productIds, Listener<List<Map<String, Object>>> listener) {
        List<Map<String, Object>> products = store.products(productIds);
        main.post(() -> listener.onResult(products));
    }

    public static void purchase(Activity activity, String productId, Listener<Integer> listener) {
        int code = openId == null ? RESULT_NOT_INITIALIZED : store.purchase(openId, productId);
        main.post(() -> listener.onResult(code));
    }
}
