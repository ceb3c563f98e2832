/*
 * Sign-in screen with two ways in: account and password, or WeChat, QQ or Sina authorization
 * through LoginTools. Password login goes straight to RegisterLog.login. Third-party login first
 * reads the user's id, name and avatar URL from the platform and downloads the avatar. Only after
 * that does it call RegisterLog.threeLogin with the file and a platform type. After a successful
 * login of either kind the screen stores user info, starts a chat-client login, and asks the
 * server whether a personal password is set. That last reply opens MainAty and saves a needVerify
 * flag. The type, openid, nickname and head fields carry state across these asynchronous steps.
 */
package com.ixvonor.nightcolorhouse.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseActivity;
import com.android.app.LoadingMode;
import com.android.io.DownloadUtils;
import com.android.io.OnDownloadListener;
import com.android.net.JsonUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.ice.onekeyshare.tools.LoginTools;
import com.ice.onekeyshare.tools.PlatformName;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.mine.bindphone.BindPhoneAty;
import com.ixvonor.nightcolorhouse.utils.AndroidBug5497Workaround;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.MapUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginAty extends BaseActivity implements PlatformActionListener, OnDownloadListener {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;

    @ViewInject(R.id.etxt_pwd)
    private EditText etxt_pwd;

    private RegisterLog registerLog;

    private String account;
    private String password;

    /**
     * Platform code sent to threeLogin: "1" for QQ, "2" for WeChat and "3" for Sina. It is set on
     * each click before authorizing.
     */
    private String type="2";

    //第三方登录头像下载
    private DownloadUtils download;
    /**
     * These three are filled in onComplete and read again in onDownloadSucceed, after the avatar
     * download finishes.
     */
    private String openid;                       //第三方登录ID
    private String nickname;                     //昵称
    private String head;                         //头像


    private LoginTools loginTools;


    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_login;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, false);
        AndroidBug5497Workaround.assistActivity(this);
        download = new DownloadUtils();
        registerLog = new RegisterLog();
        loginTools = new LoginTools(this, "YOUR_SHARESDK_APP_KEY", "YOUR_SHARESDK_APP_SECRET");
    }

    /**显示启动时传入的提示消息*/
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the hint appears again each time the screen returns while
        // the intent still carries "msg".
        if(getIntent().getStringExtra("msg") != null)
            DialogUtils.showHintMsg(this, getIntent().getStringExtra("msg"));
    }

    @OnClick({R.id.imgv_back, R.id.tv_regist, R.id.btn_login,  R.id.tv_forget_pwd,   R.id.iv_wx, R.id.tv_qq, R.id.tv_sina})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_regist:
                startActivity(RegistAty.class, null);
                break;

            case R.id.btn_login:
                account = etxt_account.getText().toString();
                if(account.length() == 0){
                    showToast("账号为空!");
                    return;
                }

                password = etxt_pwd.getText().toString();
                if(password.length() == 0){
                    showToast("密码为空!");
                    return;
                }

                // The reply comes back through the "login" branch of onHttpSucceed.
                registerLog.login(account, password, this);

                break;

            case R.id.tv_forget_pwd:
                startActivity(ForgetPasswordAty.class, null);
                break;



            case R.id.iv_wx://微信登录
                type="2";
                // The dialog stays up through authorization, avatar download and the server call.
                // On failure, onError, onCancel and onDownloadFailure close it.
                showLoadingDialog(LoadingMode.DIALOG);
                loginTools.login(PlatformName.WECHAT_PLATFORM, this);
                break;
            case R.id.tv_qq://QQ登录
                type="1";
                showLoadingDialog(LoadingMode.DIALOG);
                loginTools.login(PlatformName.QQ_PLATFORM, this);
                break;
            case R.id.tv_sina://新浪登录
                type="3";
                showLoadingDialog(LoadingMode.DIALOG);
                loginTools.login(PlatformName.SINA_PLATFORM, this);
                break;




            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String requestURL = response.request().urlString();
        Map<String, String> rootMap = JsonUtils.parseJSONObjectToMap(result);
        String code = rootMap.get("code");
        String message = rootMap.get("message");
        // A non-200 reply to any request only shows the server message.
        if(code.equals("200")){
            // The URL substrings are tested in order and the first match wins.
            if(requestURL.contains("threeLogin")){//第三方登录
                Map<String, String> personInfo = JsonUtils.parseJSONObjectToMap(rootMap.get("data"));
                // "1" means the third-party account is already linked to a user. Any other value
                // starts phone binding.
                if(personInfo.get("is_bind_account").equals("1")){//已绑定账号
                    setLogin(true);
                    saveUserInfoLoginEase(rootMap);
                    showLoadingDialog(LoadingMode.DIALOG);

                    // m_id comes from the user info that saveUserInfoLoginEase has just stored.
                    registerLog.isSetPersonPassword(getUserInfo().get("m_id"), this);
                }else{//未绑定账号
                    String bind_id = personInfo.get("bind_id");
                    Bundle bundle = new Bundle();
                    // BindPhoneAty gets the server's bind_id for this third-party account, with
                    // isChange false.
                    bundle.putString("bind_id", bind_id);
                    bundle.putBoolean("isChange", false);
                    startActivity(BindPhoneAty.class, bundle);//绑定手机再来登录
                }
            }else if(requestURL.contains("login")) {
                setLogin(true);
                saveUserInfoLoginEase(rootMap);
                showLoadingDialog(LoadingMode.DIALOG);
                // This request goes out right away and does not wait for the chat login callback.
                registerLog.isSetPersonPassword(getUserInfo().get("m_id"), this);
            }
            else if(requestURL.contains("isSetPersonPassword")){

                Map<String,String> mapData = JsonUtils.parseJSONObjectToMap(rootMap.get("data"));
                String is_set = mapData.get("person_password");
                // Both branches open MainAty and differ only in the stored flag. If
                // person_password comes back as "abc", needVerify is saved as true; if it comes
                // back as "", it is saved as false.
                if(is_set.length()>0)
                {
                    startActivity(MainAty.class, null);
                    setSharedPreference(true);
                }
                else {
                    startActivity(MainAty.class, null);
                    setSharedPreference(false);
                }
            }

        }else{
            showToast(message);
        }

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.i("RRL", "onComplete");
        MapUtils mapUtils = new MapUtils();
        mapUtils.fromHashMap(hashMap);
        openid = platform.getDb().getUserId();
        nickname = platform.getDb().getUserName();
        head = platform.getDb().getUserIcon();
        // The file name is the current time in milliseconds plus ".jpg", so each download gets a
        // new name.
        download.download(head, new Date().getTime()+".jpg", this);
        // The platform session is ended once its data has been copied into the fields.
        loginTools.loginOut(platform.getName());
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors and cancels close the loading dialog shown on click and tell the user, on the UI
        // thread.
        Log.i("RRL", "onError  throwable :" + throwable.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showToast("授权失败");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.i("RRL", "onCancel");
        // Same handling as onError, with a cancel message instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showToast("授权已取消");
            }
        });
    }


    /**
     * Saves the "data" object of a login reply as user info, then logs into the chat client with
     * the easemob_account and easemob_password from that info. The callback runs later, and its
     * failures are only logged, so the app login goes on either way.
     */
    private void saveUserInfoLoginEase(Map<String, String> rootMap) {
        setUserInfo(JsonUtils.parseJSONObjectToMap(rootMap.get("data")));
        Log.i("RRL", "login easemob_account:"+getUserInfo().get("easemob_account"));
        EMClient.getInstance().login(getUserInfo().get("easemob_account"), getUserInfo().get("easemob_password"), new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("RRL", "环信登录成功");

                // Loads the local conversations before saving the account's avatar and nickname
                // for chat display.
                EMClient.getInstance().chatManager().loadAllConversations();
                BaseEaseUI.saveEMUserInfo(LoginAty.this, getUserInfo().get("easemob_account"), getUserInfo().get("head_pic"), getUserInfo().get("nickname"));
            }

            @Override
            public void onError(int i, String s) {
                Log.i("RRL", "onError："+s);
            }

            @Override
            public void onProgress(int i, String s) {
                Log.i("RRL", "onProgress："+s);
            }
        });
    }

    @Override
    public void onDownloading(long progress, long total) {

    }

    @Override
    public void onDownloadSucceed(File file) {
        Log.i("RRL", "onDownloadSucceed:"+file.getAbsolutePath());
        // The server call is sent only after the avatar download succeeds. onDownloadFailure closes
        // the loading dialog and tells the user the third-party login failed.
        registerLog.threeLogin(openid, file, nickname, type, this);
    }

    @Override
    public void onDownloadFailure(String msg) {
        // Ends the third-party attempt, so the user has to tap a platform again.
        dismissLoadingDialog();
        showToast("登录失败");
    }

    private void showOtherDeviceLoginHintMsg(String msg) {
    }


    /**
     * 保存是否需要验证的标志
     */
    public void setSharedPreference(boolean flage) {
        // 参数1 ：保存的xml文件名称
        // 参数2：文件的打开方式
        SharedPreferences sharedPreferences = getSharedPreferences(
                "itcast",
                Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 保存数据
        editor.putBoolean("needVerify", flage);

        // 提交
        editor.commit();
    }
}
