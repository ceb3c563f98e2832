/*
 * Supplies the home page data calls: search hot words, the home feed, promotion and themed product
 * lists, product types, filtered product search, product details and packages. Every method except
 * hotWord builds a new RequestParameter from its string arguments and posts it to the module path
 * plus the action name. The listener handed in receives the response. Calls keep no shared state
 * beyond the module name, so they can be issued in any order.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

//首页
public class Index {
    public String module;

    public Index() {
        // Resolves to "Index", so index posts to a path ending in Index/index.
        module = getClass().getSimpleName();
    }

    /**
     * 搜索热词
     */
    public void hotWord(OnHttpListener listener) {

        // Passes null instead of a RequestParameter, so no form fields are built; how null is
        // handled is up to HttpUtils.post.
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/hotWord", null, listener);
    }

    /**
     * 首页
     */
    public void index(String m_id, String p, OnHttpListener listener) {
        // index, promoteList, newGoodsList, topGoodsList and hotGoodsList send the same two
        // fields, m_id then p, and differ only in the action name; for example, hotGoodsList posts
        // to a path ending in Index/hotGoodsList.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/index", param, listener);
    }

    /**
     * 促销列表
     */
    public void promoteList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/promoteList", param, listener);
    }

    /**
     * 新品商品列表
     */
    public void newGoodsList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/newGoodsList", param, listener);
    }

    /**
     * 时尚商品列表
     */
    public void topGoodsList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/topGoodsList", param, listener);
    }

    /**
     * 热销商品列表
     */
    public void hotGoodsList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/hotGoodsList", param, listener);
    }

    /**
     * 商品类型
     */
    public void goodsTypeList(String m_id, OnHttpListener listener) {
        // Sends m_id only.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/goodsTypeList", param, listener);
    }

    /**
     * 商品列表
     */
    public void goodsList(String m_id, String fir_g_t_id, String sec_g_t_id, String keywords, String sort, String brand_id, String is_movie, String p, OnHttpListener listener) {
        // All eight fields are added whatever their values, and none is dropped here, so which
        // filters apply depends only on what the caller passes and how the server reads it.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("fir_g_t_id", fir_g_t_id);
        param.addParameter("sec_g_t_id", sec_g_t_id);
        param.addParameter("keywords", keywords);
        param.addParameter("sort", sort);
        param.addParameter("brand_id", brand_id);
        param.addParameter("is_movie", is_movie);
        param.addParameter("p", p);

        // Shares its action name with ExchangeGoods.goodsList; the module segment keeps the two
        // apart (Index/goodsList versus ExchangeGoods/goodsList).
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/goodsList", param, listener);
    }

    /**
     * 商品详情
     */
    public void goodsInfo(String goods_id, String m_id, OnHttpListener listener) {
        // goodsInfo and packageList take the same two strings in the same order, goods_id then
        // m_id, and differ only in the endpoint.
        RequestParameter param = new RequestParameter();
        param.addParameter("goods_id", goods_id);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/goodsInfo", param, listener);
    }

    /**
     * 套餐列表
     */
    public void packageList(String goods_id, String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("goods_id", goods_id);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/packageList", param, listener);
    }
}
