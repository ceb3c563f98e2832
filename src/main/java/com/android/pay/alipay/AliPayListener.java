package com.android.pay.alipay;

/**
 * Result of an Alipay payment, delivered on the main thread with the SDK's resultStatus, result
 * and memo.
 */
public interface AliPayListener {

    /** resultStatus 9000: paid; the server should still be asked for the order's state. */
    void aliPaySuccess(String resultStatus, String result, String memo);

    /** resultStatus 8000: the payment is being processed. */
    void aliPaying(String resultStatus, String result, String memo);

    /** Any other resultStatus: not paid; memo says why. */
    void aliPayFail(String resultStatus, String result, String memo);
}
