// Stand-in for the in-app billing SDK (a billing service that can't be had here). It answers unpaid:
// it knows no products and no purchase completes. Its names are this stand-in's own.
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
        List<Map<String, Object>> products = new ArrayList<>();
        main.post(() -> listener.onResult(products));
    }

    public static void purchase(Activity activity, String productId, Listener<Integer> listener) {
        int code = openId == null ? RESULT_NOT_INITIALIZED : RESULT_NOT_PAID;
        main.post(() -> listener.onResult(code));
    }
}
