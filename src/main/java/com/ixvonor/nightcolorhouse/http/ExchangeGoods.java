/*
 * Wraps the points-exchange endpoints: goods list, goods details, points log, and placing an
 * exchange order. Each call builds a separate RequestParameter from its arguments and posts to the
 * module path plus the action name. The result reaches the caller's listener, and the instance
 * holds only the module name.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

//兑换商品
public class ExchangeGoods {
    public String module;

    public ExchangeGoods() {
        // Resolves to "ExchangeGoods", which keeps goodsList apart from Index.goodsList: this one
        // posts to a path ending in ExchangeGoods/goodsList.
        module = getClass().getSimpleName();
    }

    /**
     * 兑换商品列表
     */
    public void goodsList(String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("p", p);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/goodsList", param, listener);
    }

    /**
     * 兑换商品详情
     */
    public void exchangeGoodsInfo(String id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("id", id);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/exchangeGoodsInfo", param, listener);
    }

    /**
     * 积分记录
     */
    public void integralLog(String m_id, String p, OnHttpListener listener) {
        // Sends m_id and p together; both are forwarded unchanged.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/integralLog", param, listener);
    }

    /**
     * 添加兑换订单
     */
    public void addExchangeOrder(String m_id, String id, String address_id, OnHttpListener listener) {
        // All three values are posted as strings with no checks here, and whether the order was
        // placed is known only from the listener's response.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("id", id);//兑换商品id
        param.addParameter("address_id", address_id);//收货地址id

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addExchangeOrder", param, listener);
    }
}
