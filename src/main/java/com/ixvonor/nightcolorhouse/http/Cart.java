/*
 * Covers the cart endpoints: list, edit, delete and add. Each call builds its own
 * RequestParameter, adds the named fields, and posts to the module path plus the action name, with
 * results delivered through the given listener. The calls share no state, so they can be made in
 * any order, though edit and delete need a cart_id the caller already holds.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

// 购物车
public class Cart {
    public String module;

    public Cart() {
        // Resolves to "Cart", so cartList posts to a path ending in Cart/cartList.
        module = getClass().getSimpleName();
    }

    /**
     * 购物车列表
     */
    public void cartList(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/cartList", param, listener);
    }

    /**
     * 编辑购物车
     */
    public void editCart(String cart_id, String cart_num, OnHttpListener listener) {
        // Identifies the cart line by cart_id alone; no m_id is sent, and cart_num goes as given.
        RequestParameter param = new RequestParameter();
        param.addParameter("cart_id", cart_id);
        param.addParameter("cart_num", cart_num);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/editCart", param, listener);
    }

    /**
     * 删除购物车
     */
    public void deleteCart(String cart_id, OnHttpListener listener) {
        // Like editCart, this sends only cart_id, so the caller must supply an id taken from an
        // earlier cart result.
        RequestParameter param = new RequestParameter();
        param.addParameter("cart_id", cart_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/deleteCart", param, listener);
    }

    /**
     * 添加购物车
     */
    public void addCart(String m_id, String goods_id, String product_id, String num, OnHttpListener listener) {
        // Sends both goods_id and product_id alongside m_id, and num as an unchecked string; none
        // of the four values is validated here.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("goods_id", goods_id);
        param.addParameter("product_id", product_id);
        param.addParameter("num", num);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addCart", param, listener);
    }
}
