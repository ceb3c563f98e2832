/*
 * Sends order requests to the server API: listing a member's orders, reading one, confirming
 * receipt, cancelling, deleting, and creating package, group-buy or normal orders. Every method
 * builds a fresh RequestParameter and adds its arguments as string fields keyed by the server's
 * names. It then posts the request through the HttpUtils singleton to the base address plus module
 * and the method name. Nothing is checked or converted on the client, no state is shared beyond
 * module, and results come back only through the OnHttpListener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

public class Order {
    /**
     * Resolves to "Order" for this class, giving paths such as Api/Order/orderInfo; a subclass
     * would post under its own simple name instead.
     */
    public String module = getClass().getSimpleName();

    /**
     * The page p and the select_type and status filters are all sent as given strings, so their
     * meaning is settled entirely by the server.
     */
    public void memberOrderList(String m_id, String p, String select_type, String status, OnHttpListener onHttpListener) {
        String mApiName = "memberOrderList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("p",p);
        parameter.addParameter("select_type",select_type);
        parameter.addParameter("status",status);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void orderInfo(String m_id, String order_id, OnHttpListener onHttpListener) {
        String mApiName = "orderInfo";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("order_id",order_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * confirmReceive, cancelOrder and memberDeleteOrder send the same m_id and order_id fields.
     * They differ only in the path segment taken from mApiName, so that string alone selects the
     * action.
     */
    public void confirmReceive(String m_id, String order_id, OnHttpListener onHttpListener) {
        String mApiName = "confirmReceive";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("order_id",order_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void cancelOrder(String m_id, String order_id, OnHttpListener onHttpListener) {
        String mApiName = "cancelOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("order_id",order_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void memberDeleteOrder(String m_id, String order_id, OnHttpListener onHttpListener) {
        String mApiName = "memberDeleteOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("order_id",order_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * delivery_fee arrives as a ready string and is sent unchanged; no amount is computed here.
     */
    public void addPackageOrder(String m_id, String address_id, String pack_id, String delivery_fee, OnHttpListener onHttpListener) {
        String mApiName = "addPackageOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("address_id",address_id);
        parameter.addParameter("pack_id",pack_id);
        parameter.addParameter("delivery_fee",delivery_fee);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * number and delivery_fee are strings, so the quantity is not parsed or range-checked before
     * it is posted.
     */
    public void addGroupBuyOrder(String m_id, String address_id, String g_b_id, String number, String delivery_fee, OnHttpListener onHttpListener) {
        String mApiName = "addGroupBuyOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("address_id",address_id);
        parameter.addParameter("g_b_id",g_b_id);
        parameter.addParameter("number",number);
        parameter.addParameter("delivery_fee",delivery_fee);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * The prices and the coupon and red_bag values arrive pre-computed as strings and are sent as
     * given. Nothing here checks that order_price agrees with goods_price, the discounts and
     * delivery_fee, so any such check lies outside this method.
     */
    public void addNormalOrder(String m_id, String goods_info, String address_id, String goods_price, String order_price, String coupon_id, String coupon_value, String red_bag_id, String red_bag_value, String delivery_fee, OnHttpListener onHttpListener) {
        String mApiName = "addNormalOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("goods_info",goods_info);
        parameter.addParameter("address_id",address_id);
        parameter.addParameter("goods_price",goods_price);
        parameter.addParameter("order_price",order_price);
        parameter.addParameter("coupon_id",coupon_id);
        parameter.addParameter("coupon_value",coupon_value);
        parameter.addParameter("red_bag_id",red_bag_id);
        parameter.addParameter("red_bag_value",red_bag_value);
        parameter.addParameter("delivery_fee",delivery_fee);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }
}
