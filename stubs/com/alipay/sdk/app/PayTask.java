package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * BILLING STAND-IN: answers unpaid. Stands in for the Alipay client SDK's payment call, written
 * from its caller in this project (utils/RxAliPay). It takes no payment and never reports one:
 * every order comes back as cancelled by the user (resultStatus 6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocking, as the SDK's own call is: run it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
