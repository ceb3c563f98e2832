/*
 * Checkout screen that pays for the target named by the intent's "type" ("4" when opened from
 * OrderDetailsAty) with either WeChat pay or Alipay. Tapping pay asks the server for signed
 * parameters for the chosen method, and onHttpSucceed passes them to the matching SDK. The outcome
 * is then confirmed with a findPayResult request to the server. Alipay reports through a callback,
 * while a WeChat payment ends with the user returning to this activity, so isPay is set at launch
 * and checked in onResume. A confirmed payment opens order details for type "4", marks the user as
 * VIP for type "5", and closes the screen.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.ActivityManager;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.pay.alipay.AliPay;
import com.android.pay.alipay.AliPayListener;
import com.android.pay.wxpay.WxPay;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.BuyVipAty;
import com.ixvonor.nightcolorhouse.http.Pay;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class PayAty extends BaseAty {

    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.iv_weixin_accept)
    private ImageView iv_weixin_accept;
    @ViewInject(R.id.iv_zhifubao_accept)
    private ImageView iv_zhifubao_accept;

    private Pay pay;
    /**
     * All three come from the intent; type and order_id go with every Pay request.
     */
    private String type,order_id,order_price;

    /**
     * 1 means WeChat and 2 means Alipay; it starts as WeChat, so a method is always chosen when
     * the pay button is tapped.
     */
    private int payType = 1;
    // set once WeChat pay is launched, so the result is queried when the user returns
    private boolean isPay = false;
    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_pay;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this,linlay_title_copy);
        pay = new Pay();
        type = getIntent().getStringExtra("type");
        order_id = getIntent().getStringExtra("order_id");
        order_price = getIntent().getStringExtra("order_price");
        // The price is shown exactly as passed in, with no formatting.
        tv_price.setText(order_price);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before querying, so later resumes do not repeat the query.
        if (isPay){
            isPay = false;
            showLoadingDialog(LoadingMode.DIALOG);
            pay.findPayResult(order_id,type,this);
        }
    }

    @OnClick({R.id.imgv_back,R.id.framlay_weixin,R.id.framlay_zhifubao,R.id.fbtn_pay})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.framlay_weixin:
                // Tapping a method only swaps the two check images and sets payType; nothing is
                // requested until the pay button is tapped.
                payType = 1;
                iv_weixin_accept.setImageResource(R.drawable.ic_shouyintai_tongyi);
                iv_zhifubao_accept.setImageResource(R.drawable.ic_shouyintai_butongyi);
                break;
            case R.id.framlay_zhifubao:
                payType = 2;
                iv_weixin_accept.setImageResource(R.drawable.ic_shouyintai_butongyi);
                iv_zhifubao_accept.setImageResource(R.drawable.ic_shouyintai_tongyi);
                break;
            case R.id.fbtn_pay:
                if (payType == 2){
                    showLoadingDialog(LoadingMode.DIALOG);
                    // The reply arrives in onHttpSucceed and is recognised by the getAlipayParam
                    // URL.
                    pay.getAlipayParam(order_id,type,this);
                }else if (payType == 1){
                    showLoadingDialog(LoadingMode.DIALOG);
                    pay.getWXParam(order_id,type,this);
                }else {
                    showToast("请选择支付方式");
                }
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String,String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        // A code other than "200" only shows the server message; isPay is not set in that case.
        if (code.equals("200")){
            if (url.contains("Pay/getAlipayParam")){
                AliPay aliPay = new AliPay(this);
                Map<String,String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                // On SDK success the server is still asked for the result, and the toast shown
                // comes from the server's reply.
                aliPay.sdkPayV2(data.get("pay_string"), true, new AliPayListener() {
                    @Override
                    public void aliPaySuccess(String resultStatus, String result, String memo) {
                        showLoadingDialog(LoadingMode.DIALOG);
                        pay.findPayResult(order_id,type,PayAty.this);
                    }

                    @Override
                    public void aliPayFail(String resultStatus, String result, String memo) {
                        // A failed Alipay payment shows the SDK memo and sends no server query.
                        showToast(memo);
                    }

                    // The in-progress callback is ignored.
                    @Override
                    public void aliPaying(String resultStatus, String result, String memo) {
                    }
                });
            }else if (url.contains("Pay/getWXParam")){
                Map<String,String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                String appid = data.get("appid");
                String sign = data.get("sign");
                String noncestr = data.get("nonce_str");
                String packageParam = data.get("package");
                // The value of package_value is passed in the packageValue position of the WxPay
                // constructor.
                String packageValue = data.get("package_value");
                String timestamp = data.get("time_stamp");
                String prepayid = data.get("prepay_id");
                String mch_id = data.get("mch_id");
                WxPay wxPay = new WxPay(this,appid,mch_id,prepayid,noncestr,timestamp,packageValue,sign);
                wxPay.pay("夜色屋");
                // Set only after the WeChat app has been launched, so the next onResume queries
                // the payment result.
                isPay = true;
            }else if (url.contains("Pay/findPayResult")){
                Map<String,String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                // Status "1" means paid; any other value reports failure and leaves the screen
                // open, so the user can try again.
                showToast(data.get("status").equals("1")?"支付成功":"支付失败");
                if (data.get("status").equals("1")){
                    // For an order payment, a fresh OrderDetailsAty is opened for the paid order.
                    if (type.equals("4")){
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id",order_id);
                        startActivity(OrderDetailsAty.class,bundle);
                    }

                    if (type.equals("5")){
                        // The cached user info is updated in place to mark the user as VIP.
                        getUserInfo().put("is_vip","1");
                        // BuyVipAty is also removed through the shared ActivityManager.
                        ActivityManager.getInstance().removeActivity(BuyVipAty.class);
                    }

                    // Every confirmed payment closes this screen, whatever its type.
                    finish();
                }
            }
        }else {
            showToast(message);
        }
    }
}
