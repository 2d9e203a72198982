// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which is not served here.
// Alipay is a billing host: this stand-in never pays, it answers every order as unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result status for a failed payment. */
    private static final String STATUS_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Like Alipay's payV2: blocks until the payment ends, so it must not run on the main thread.
     * Answers resultStatus, result and memo; nothing can be paid here, so the status is 4000.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not be called on the main thread");
        }
        // The order info is never sent anywhere; unlike Alipay's payV2, no payment page opens and
        // the status never depends on the order.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_FAILED);
        result.put("result", "");
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("memo", "empty order info");
        } else if (activity == null) {
            result.put("memo", "no activity to show the payment in");
        } else {
            result.put("memo", "Alipay is not available: the order was not paid");
        }
        return result;
    }
}
