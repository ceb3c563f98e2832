/*
 * Third-party login through ShareSDK. The constructor initializes MobSDK with the app key and
 * secret. login starts a user-info request on the named platform and sends the results to the
 * given listener, and loginOut clears a stored authorization.
 */
package com.ice.onekeyshare.tools;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

public class LoginTools {

    private Context context;

    /**
     * 构造方法---> 初始化参数
     * @param context
     * @param myappkey   初始化时，需要添加注册你在MobSDK 官网创建的 应用，的appKey 和 appSecret 参数
     * @param myaAppSecret
     */
    public LoginTools(Context context, String myappkey, String myaAppSecret ) {

        //初始化  ShareSdk
        this.context = context;
        MobSDK.init(context, myappkey, myaAppSecret);

    }

    public void login(String platfromName, PlatformActionListener platformActionListener){
        Platform platform = ShareSDK.getPlatform(platfromName);
        // Dropping an existing authorization first makes each login authorize again instead of
        // reusing the stored one.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        platform.setPlatformActionListener(platformActionListener);
        platform.showUser(null);
    }

    public void loginOut(String platfromName){
        Platform plat = ShareSDK.getPlatform(platfromName);
        if (plat != null) {
            if ( plat.isAuthValid() ){
                plat.removeAccount(true);
            }
        }
    }

}
