/*
 * Posts check-in requests: one records a check-in and one fetches the log. Both send only m_id to
 * the module path plus the action name.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

//签到
public class Check {
    public String module;

    public Check() {
        // Resolves to "Check", so checkLog posts to a path ending in Check/checkLog.
        module = getClass().getSimpleName();
    }

    /**
     * 签到
     */
    public void addCheckLog(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addCheckLog", param, listener);
    }

    /**
     * 签到记录
     */
    public void checkLog(String m_id, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("m_id", m_id);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/checkLog", param, listener);
    }
}
