package com.android.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs an Alipay payment through the Alipay SDK off the main thread and reports its outcome.
 */
public class AliPay {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderInfo   the signed order string from the server
     * @param showLoading whether the SDK shows its loading view
     * @param listener    called on the main thread with (resultStatus, result, memo)
     */
    public void sdkPayV2(final String orderInfo, final boolean showLoading, final AliPayListener listener) {
        // payV2 blocks until the user leaves the SDK's page, so it must not run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, showLoading);
                // Posted to the main looper so listeners can touch views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultStatus picks the branch; result and memo are passed on as
                        // they are.
                        String status = result.get("resultStatus");
                        if ("9000".equals(status))
                            listener.aliPaySuccess(status, result.get("result"), result.get("memo"));
                        else if ("8000".equals(status))
                            listener.aliPaying(status, result.get("result"), result.get("memo"));
                        else
                            listener.aliPayFail(status, result.get("result"), result.get("memo"));
                    }
                });
            }
        }).start();
    }
}
