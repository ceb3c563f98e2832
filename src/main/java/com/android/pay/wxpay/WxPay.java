package com.android.pay.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat payment request through the WeChat OpenSDK. The result is not reported here;
 * callers ask their server once the user returns.
 */
public class WxPay {
    private final IWXAPI api;
    private final PayReq req = new PayReq();

    public WxPay(Context context, String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
        api = WXAPIFactory.createWXAPI(context, appId);
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
    }

    /**
     * @param extData text handed back by WeChat with the response
     */
    public void pay(String extData) {
        // Only extData changes per call; the other fields stay as given to the constructor, so one
        // WxPay can send the same order again.
        req.extData = extData;
        // Registers before every send, so no separate setup is needed before pay.
        api.registerApp(req.appId);
        api.sendReq(req);
    }
}
