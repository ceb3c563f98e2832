/*
 * Sends one upgrade request by POST with no parameters to a path built from the class's own simple
 * name, and hands the reply only to the caller's listener.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

public class Upgrade {

    public String module;

    public Upgrade(){
        module = this.getClass().getSimpleName();
    }

    /**
     * 升级
     * @param httpListener
     */
    public void upgrade(OnHttpListener httpListener){
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://www.nightshop.example/index.php/" + "Api/" + module + "/upgrade";
        RequestParameter requestParameter = null;
        httpUtils.post(url, requestParameter, httpListener);
    }
}
