/*
 * Groups the member-center endpoints: profile, browsing and top-up history, withdrawals, shipping
 * addresses, level, coupons and gift vouchers, favourites, and location. Each method creates its
 * own RequestParameter, adds the named fields (including one File for the avatar), and posts it to
 * the module path plus the action name. Results come back only through the listener passed to each
 * call. The instance keeps no state beyond the module name, so calls are independent and carry no
 * required order.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

import java.io.File;

//会员中心
public class Member {
    public String module;

    public Member() {
        // Resolves to "Member", so memberCenter posts to a path ending in Member/memberCenter.
        module = getClass().getSimpleName();
    }

    /**
     * 会员中心
     */
    public void memberCenter(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/memberCenter", param, listener);
    }

    /**
     * 修改会员基本资料
     */
    public void modifyMemberBaseData(String m_id, String nickname, File head_pic, String sex, String province_id, String city_id, String area_id, String age, String emotion, String contact, OnHttpListener listener) {
        // Always adds all ten fields in one RequestParameter, mixing nine strings with one File.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("nickname", nickname);
        // head_pic is the only File here; it goes through the same addParameter as the strings, as
        // Comment.uploadPic does.
        param.addParameter("head_pic", head_pic);
        param.addParameter("sex", sex);
        param.addParameter("province_id", province_id);
        param.addParameter("city_id", city_id);
        param.addParameter("area_id", area_id);
        param.addParameter("age", age);
        param.addParameter("emotion", emotion);
        param.addParameter("contact", contact);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/modifyMemberBaseData", param, listener);
    }

    /**
     * 历史浏览列表
     */
    public void viewList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/viewList", param, listener);
    }

    /**
     * 获取充值记录
     */
    public void payLog(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/payLog", param, listener);
    }

    /**
     * 添加提现申请
     */
    public void addWithdraw(String m_id, String type, String gold, String name, String withdraw_account, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("type", type);
        // gold is forwarded as the caller's string with no amount parsing or limits applied here.
        param.addParameter("gold", gold);
        param.addParameter("name", name);
        param.addParameter("withdraw_account", withdraw_account);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addWithdraw", param, listener);
    }

    /**
     * 添加收货地址
     */
    public void addAddress(String m_id, String province_id, String city_id, String area_id, String name, String phone, String is_default, String address, OnHttpListener listener) {
        // addAddress and editaddress send the same eight address fields; editaddress additionally
        // puts address_id first to name the record being changed.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("province_id", province_id);
        param.addParameter("city_id", city_id);
        param.addParameter("area_id", area_id);
        param.addParameter("name", name);
        param.addParameter("phone", phone);
        param.addParameter("is_default", is_default);
        param.addParameter("address", address);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addAddress", param, listener);
    }

    /**
     * 编辑地址
     */
    public void editaddress(String address_id, String m_id, String province_id, String city_id, String area_id, String name, String phone, String is_default, String address, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("address_id", address_id);
        param.addParameter("m_id", m_id);
        param.addParameter("province_id", province_id);
        param.addParameter("city_id", city_id);
        param.addParameter("area_id", area_id);
        param.addParameter("name", name);
        param.addParameter("phone", phone);
        param.addParameter("is_default", is_default);
        param.addParameter("address", address);

        // The action segment is the lowercase literal editaddress, which is independent of the
        // Java method name; renaming the method leaves the endpoint unchanged.
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/editaddress", param, listener);
    }

    /**
     * 获取一条收货地址
     */
    public void getOneAddress(String address_id, String m_id, OnHttpListener listener) {
        // Takes address_id before m_id, the reverse of deleteAddress; both are Strings, so swapped
        // arguments still compile but send the wrong values.
        RequestParameter param = new RequestParameter();
        param.addParameter("address_id", address_id);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/getOneAddress", param, listener);
    }

    /**
     * 收货地址列表
     */
    public void addressList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("p", p);
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addressList", param, listener);
    }

    /**
     * 删除收货地址
     */
    public void deleteAddress(String m_id, String address_id, OnHttpListener listener) {
        // The parameter order is m_id, address_id, unlike getOneAddress, so check the order at
        // each call site.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("address_id", address_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/deleteAddress", param, listener);
    }

    /**
     * 我的等级
     */
    public void myDegree(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/myDegree", param, listener);
    }

    /**
     * 优惠券列表
     */
    public void couponList(String m_id, String p, String type, String select_type, OnHttpListener listener) {
        // type and select_type are sent side by side, each forwarded unchanged.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);
        param.addParameter("type", type);
        param.addParameter("select_type", select_type);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/couponList", param, listener);
    }

    /**
     * 我的礼品券
     */
    public void myGift(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/myGift", param, listener);
    }

    /**
     * 获得默认地址
     */
    public void getDefaultAddress(String m_id, String type, String goods_info, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("type", type);
        // goods_info is posted as the caller's prebuilt string; nothing here encodes or checks it.
        param.addParameter("goods_info", goods_info);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/getDefaultAddress", param, listener);
    }

    /**
     * 添加商品收藏
     */
    public void addCollect(String m_id, String goods_id, OnHttpListener listener) {
        // addCollect and deleteCollect send identical fields, m_id and goods_id, and differ only
        // by endpoint (Member/addCollect versus Member/deleteCollect).
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("goods_id", goods_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addCollect", param, listener);
    }

    /**
     * 收藏列表
     */
    public void collectList(String m_id, String p, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("p", p);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/collectList", param, listener);
    }

    /**
     * 取消收藏
     */
    public void deleteCollect(String m_id, String goods_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("goods_id", goods_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/deleteCollect", param, listener);
    }

    /**
     * 删除失效优惠券
     */
    public void deleteEndCoupon(String m_id, String type, OnHttpListener listener) {
        // Sends m_id with type only; which coupons count as expired is decided by the server.
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        param.addParameter("type", type);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/deleteEndCoupon", param, listener);
    }

    /**
     * 设置会员位置
     */
    public void updateMemberLngLat(String m_id, String lng, String lat, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);
        // lng and lat are strings, so any precision or format of the coordinates comes from the
        // caller's conversion; none is done here.
        param.addParameter("lng", lng);
        param.addParameter("lat", lat);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/updateMemberLngLat", param, listener);
    }
}
