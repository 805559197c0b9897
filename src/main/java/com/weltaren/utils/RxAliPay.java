/*
 * Runs an Alipay payment as an RxJava Observable. with must be called before requestPay. The pay
 * call runs on the IO scheduler when subscribed, since payV2 blocks, and results arrive on the
 * main thread. Status 9000 passes through as a PayResult; any other status becomes an error whose
 * message can be shown to the user.
 */
package com.weltaren.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.weltaren.bean.PayResult;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付宝支付: 成功(9000)发出PayResult, 其余结果以错误发出, 错误信息可直接提示
 */
public class RxAliPay {
    private Activity activity;
    private String orderInfo;

    public RxAliPay with(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        return this;
    }

    public Observable<PayResult> requestPay() {
        return Observable.fromCallable(new Callable<PayResult>() {
                    @Override
                    public PayResult call() {
                        // true asks the SDK to show its own loading dialog while the payment runs.
                        return new PayResult(new PayTask(activity).payV2(orderInfo, true));
                    }
                })
                .map(new Function<PayResult, PayResult>() {
                    @Override
                    public PayResult apply(PayResult payResult) throws Exception {
                        // Example: status 6001 throws with the cancelled message, so subscribers
                        // receive it in onError.
                        if (!"9000".equals(payResult.getResultStatus())) {
                            throw new Exception(getMessage(payResult.getResultStatus()));
                        }
                        return payResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String getMessage(String resultStatus) {
        if ("6001".equals(resultStatus)) {
            return "支付已取消";
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            return "支付结果确认中";
        }
        // 4000及其他
        return "支付失败";
    }
}
