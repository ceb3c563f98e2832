/*
 * Handles account endpoints: verification requests, registration, login, and password reset and
 * change. It also covers the two account-modify calls, a separate person password, third-party
 * login and binding, and a coupon list. Every method copies its arguments into a new
 * RequestParameter under the server's field names and posts it through the HttpUtils singleton to
 * the base address plus module and the method name. Passwords and codes are sent as given, with no
 * validation or hashing here. Results arrive only through the OnHttpListener, and the class holds
 * no state besides module.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

import java.io.File;

public class RegisterLog {
    /**
     * Evaluates to "RegisterLog", so calls go to paths like Api/RegisterLog/login; renaming the
     * class changes all of them.
     */
    public String module = getClass().getSimpleName();

    /**
     * Sends only account and type. The verify strings taken by register, resetPassword,
     * editpassword, modifyAccountOne, modifyAccountTwo and threeLoginBind come from their callers
     * and are not produced here.
     */
    public void sendVerify(String account, String type, OnHttpListener onHttpListener) {
        String mApiName = "sendVerify";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("type", type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * password and confirmPassword are both sent as given. Nothing here compares them, so a
     * mismatch is left to the server.
     */
    public void register(String account, String verify, String password, String confirmPassword, OnHttpListener onHttpListener) {
        String mApiName = "register";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        parameter.addParameter("password", password);
        parameter.addParameter("confirmPassword", confirmPassword);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

    public void login(String account, String password, OnHttpListener onHttpListener) {
        String mApiName = "login";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("password", password);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

    public void resetPassword(String account, String verify, String password, String confirmPassword, OnHttpListener onHttpListener) {
        String mApiName = "resetPassword";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        parameter.addParameter("password", password);
        parameter.addParameter("confirmPassword", confirmPassword);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * Unlike resetPassword, this sends oldPassword and newPassword and has no confirmation field.
     */
    public void editpassword(String account, String verify, String oldPassword, String newPassword, OnHttpListener onHttpListener) {
        String mApiName = "editpassword";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        parameter.addParameter("oldPassword", oldPassword);
        parameter.addParameter("newPassword", newPassword);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }


    /**
     * modifyAccountOne sends m_id with account and verify, while modifyAccountTwo sends only
     * account and verify. The code itself enforces no order between the two calls.
     */
    public void modifyAccountOne(String account, String verify, String m_id, OnHttpListener onHttpListener) {
        String mApiName = "modifyAccountOne";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        parameter.addParameter("m_id", m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

    public void modifyAccountTwo(String account, String verify, OnHttpListener onHttpListener) {
        String mApiName = "modifyAccountTwo";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * isSetPersonPassword, setPersonPassword and closePersonPassword are keyed by m_id and use
     * person-password fields apart from the login password. Both set and close send
     * oldPersonPassword.
     */
    public void isSetPersonPassword(String m_id, OnHttpListener onHttpListener) {
        String mApiName = "isSetPersonPassword";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id", m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    public void setPersonPassword(String m_id, String oldPersonPassword, String personPassword, OnHttpListener onHttpListener) {
        String mApiName = "setPersonPassword";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id", m_id);
        parameter.addParameter("oldPersonPassword", oldPersonPassword);
        parameter.addParameter("personPassword", personPassword);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    public void closePersonPassword(String m_id, String oldPersonPassword, OnHttpListener onHttpListener) {
        String mApiName = "closePersonPassword";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id", m_id);
        parameter.addParameter("oldPersonPassword", oldPersonPassword);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * head_pic is attached as a File alongside the openid, nickname and type strings, and it is
     * the only File sent by this class.
     */
    public void threeLogin(String openid, File head_pic, String nickname, String type, OnHttpListener onHttpListener) {
        String mApiName = "threeLogin";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("openid", openid);
        parameter.addParameter("head_pic", head_pic);
        parameter.addParameter("nickname", nickname);
        parameter.addParameter("type", type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Sends bind_id with account and verify; openid is not repeated in this call.
     */
    public void threeLoginBind(String bind_id, String account, String verify, OnHttpListener onHttpListener) {
        String mApiName = "threeLoginBind";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("bind_id", bind_id);
        parameter.addParameter("account", account);
        parameter.addParameter("verify", verify);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Posts under the RegisterLog path like every method here, so the coupon list is served at
     * Api/RegisterLog/couponList with m_id, type, p and select_type.
     */
    public void couponList(String m_id, String type, String p, String select_type, OnHttpListener onHttpListener) {
        String mApiName = "couponList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id", m_id);
        parameter.addParameter("type", type);
        parameter.addParameter("p", p);
        parameter.addParameter("select_type", select_type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/" + module + "/" + mApiName, parameter, onHttpListener);
    }

}
