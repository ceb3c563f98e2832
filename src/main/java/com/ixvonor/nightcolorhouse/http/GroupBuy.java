/*
 * Posts group-buy requests for the list and for one group buy's details. Each method fills a fresh
 * RequestParameter and sends it to the module path plus the action name, returning through the
 * listener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

//拼团
public class GroupBuy {
    public String module;

    public GroupBuy() {
        // Resolves to "GroupBuy", so groupBuyInfo posts to a path ending in GroupBuy/groupBuyInfo.
        module = getClass().getSimpleName();
    }

    /**
     * 拼团列表
     */
    public void groupBuyList(String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/groupBuyList", param, listener);
    }

    /**
     * 拼团详情
     */
    public void groupBuyInfo(String g_b_id, String m_id, OnHttpListener listener) {
        // Sends g_b_id together with m_id, both unchanged.
        RequestParameter param = new RequestParameter();
        param.addParameter("g_b_id", g_b_id);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/groupBuyInfo", param, listener);
    }
}
