/*
 * Fetches the gold recharge options and creates a recharge order for a chosen option. Both calls
 * post through the HttpUtils singleton to the base address plus module and the method name, and
 * replies come back through the OnHttpListener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

public class RechargeGold {
    public String module = getClass().getSimpleName();

    public void rechargeGoldList(OnHttpListener onHttpListener) {
        String mApiName = "rechargeGoldList";
        RequestParameter parameter = new RequestParameter();
        // Adds a single pair whose key and value are both empty strings, instead of passing null
        // as Post.giftList does.
        parameter.addParameter("","");
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void addRechargeOrder(String m_id, String rg_id, OnHttpListener onHttpListener) {
        String mApiName = "addRechargeOrder";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("rg_id",rg_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }
}
