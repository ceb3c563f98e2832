/*
 * Sends auction requests to the server: listing, one auction's details, and placing a bid. Each
 * method packs its string arguments into a new RequestParameter and posts to a path built from the
 * module name and an action name. The response goes only to the listener passed in.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

// 拍卖
public class Auction {
    public String module;

    public Auction() {
        // The simple name becomes the path segment, so auctionInfo posts to a path ending in
        // Auction/auctionInfo.
        module = getClass().getSimpleName();
    }

    /**
     * 拍卖列表
     */
    public void auctionList(String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/auctionList", param, listener);
    }

    /**
     * 拍卖详情
     */
    public void auctionInfo(String auc_id, String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("auc_id", auc_id);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/auctionInfo", param, listener);
    }

    /**
     * 竞拍
     */
    public void offer(String auc_id, String m_id, String auc_price, String remark, OnHttpListener listener) {
        // auc_price and remark are forwarded as the caller's strings with no parsing or checks, so
        // any price format rule is left to the caller and the server.
        RequestParameter param = new RequestParameter();
        param.addParameter("auc_id", auc_id);
        param.addParameter("m_id", m_id);
        param.addParameter("auc_price", auc_price);
        param.addParameter("remark", remark);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/offer", param, listener);
    }
}
