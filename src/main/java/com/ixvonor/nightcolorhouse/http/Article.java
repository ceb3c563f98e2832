/*
 * Wraps three server calls as plain methods. Each builds a fresh RequestParameter from its
 * arguments and posts it to an endpoint path made of the module name and the method's own name.
 * The caller's listener receives the outcome, and nothing is kept between calls.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

// 文章
public class Article {
    /**
     * Read again on every call, so assigning a new value redirects all later requests from this
     * instance.
     */
    public String module;

    public Article() {
        // Takes the class's simple name, so getArticle posts to a path ending in
        // Article/getArticle; renaming the class changes every endpoint here.
        module = getClass().getSimpleName();
    }

    /**
     * 得到文章
     */
    public void getArticle(String type, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("type", type);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/getArticle", param, listener);
    }

    /**
     * 意见反馈
     */
    public void feedback(String contact, String content, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("contact", contact);
        param.addParameter("content", content);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/feedback", param, listener);
    }

    /**
     * 设置浏览量
     */
    public void setPage(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/setPage", param, listener);
    }
}
