/*
 * Wraps the message endpoints of the server API. Each method puts its string arguments into a
 * RequestParameter under fixed field names and posts it through the shared HttpUtils instance. The
 * methods return nothing, so any response reaches the caller only through the supplied
 * OnHttpListener. The request path is the fixed API base address, then module, then the method's
 * own name.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

public class Msg {
    /**
     * Holds the runtime simple class name, so the path segment follows the class. For example,
     * msgCenter posts to Api/Msg/msgCenter, and renaming Msg or calling through a subclass changes
     * every endpoint it posts to.
     */
    public String module = getClass().getSimpleName();

    public void msgCenter(String m_id,String member_json, OnHttpListener onHttpListener) {
        String mApiName = "msgCenter";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("member_json",member_json);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void systemMsgList(String m_id,String p, OnHttpListener onHttpListener) {
        String mApiName = "systemMsgList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("p",p);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void systemMsgInfo(String m_id,String msg_id, OnHttpListener onHttpListener) {
        String mApiName = "systemMsgInfo";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("msg_id",msg_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void orderMsgList(String m_id,String p, OnHttpListener onHttpListener) {
        String mApiName = "orderMsgList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("p",p);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }
}
