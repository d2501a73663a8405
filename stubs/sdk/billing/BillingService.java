/*
 * Stand-in for the payment service the pay screen hands an order to. No payment can be made here:
 * it answers unpaid (code 6001, cancelled) unless a test's own call has set it to paid.
 */
package billing;

import android.app.Activity;

public class BillingService {
    public interface Callback {
        void onResult(int code, String message);
    }

    private static volatile boolean paid;

    /** For tests only: whether the next payments succeed. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void pay(Activity activity, String order, Callback callback) {
        if (paid) {
            callback.onResult(0, "支付成功");
        } else {
            callback.onResult(6001, "用户取消支付");
        }
    }
}
