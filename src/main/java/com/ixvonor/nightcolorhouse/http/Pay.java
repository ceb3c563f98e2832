/*
 * Requests payment data for an order. getAlipayParam and getWXParam each ask the server for one
 * channel's parameters, and findPayResult queries the payment result. All three post the same
 * order_id and type fields through the HttpUtils singleton to the base address plus module and the
 * method name. They return nothing, so any reply arrives through the OnHttpListener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

public class Pay {
    public String module = getClass().getSimpleName();

    public void getAlipayParam(String order_id, String type, OnHttpListener onHttpListener) {
        String mApiName = "getAlipayParam";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("order_id",order_id);
        parameter.addParameter("type",type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void getWXParam(String order_id, String type, OnHttpListener onHttpListener) {
        String mApiName = "getWXParam";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("order_id",order_id);
        parameter.addParameter("type",type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * Takes the same order_id and type pair as the two parameter requests, so a caller can query
     * with the same values it used to get the payment parameters.
     */
    public void findPayResult(String order_id, String type, OnHttpListener onHttpListener) {
        String mApiName = "findPayResult";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("order_id",order_id);
        parameter.addParameter("type",type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }
}
