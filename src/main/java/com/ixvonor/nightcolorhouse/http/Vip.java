/*
 * Wraps two POST calls to one server module: one fetches the list of VIP types with no parameters,
 * the other creates a membership order from a member id and a VIP type id. Each call builds its
 * URL from the class's simple name and passes the reply straight to the caller's listener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

/**
 * vip相关接口
 */

public class Vip {
    public String module;

    public Vip(){
        // getClass gives the runtime class, so here the paths end in Api/Vip/vipTypeList and
        // Api/Vip/addVipOrder, while a subclass would put its own name in that segment.
        module = this.getClass().getSimpleName();
    }

    /**
     * 开通的vip类型列表
     * @param httpListener
     */
    public void vipTypeList(OnHttpListener httpListener){
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://www.nightshop.example/index.php/" + "Api/" + module + "/vipTypeList";
        RequestParameter requestParameter = null;
        httpUtils.post(url, requestParameter, httpListener);
    }

    /**
     * 生成会员订单
     * @param m_id
     * @param vip_id
     * @param httpListener
     */
    public void addVipOrder(String m_id, String vip_id, OnHttpListener httpListener){
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://www.nightshop.example/index.php/" + "Api/" + module + "/addVipOrder";
        RequestParameter requestParameter = new RequestParameter();
        requestParameter.addParameter("m_id",m_id);
        requestParameter.addParameter("vip_id", vip_id);
        httpUtils.post(url, requestParameter, httpListener);
    }

}
