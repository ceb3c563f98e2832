/*
 * Lets a user reset the password with a phone number and an SMS code. Each click copies the form
 * fields into members, checks them, and passes a request to RegisterLog with this activity as the
 * callback. Both replies then reach onHttpSucceed, which tells them apart by request URL. A
 * successful code request locks the send button for a one-minute countdown. A successful reset
 * marks the user logged in, stores the returned data as user info and opens MainAty.
 */
package com.ixvonor.nightcolorhouse.main;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseActivity;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.widget.FButton;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class ForgetPasswordAty extends BaseActivity
{
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;

    @ViewInject(R.id.btn_send)
    private FButton btn_send;

    @ViewInject(R.id.etxt_verfy)
    private EditText etxt_verfy;

    @ViewInject(R.id.etxt_pwd)
    private EditText etxt_pwd;

    @ViewInject(R.id.etxt_pwd_tow)
    private EditText etxt_pwd_tow;

    private RegisterLog registerLog;
    /**
     * Refilled from the text fields on each click. Only the reset path reads all four.
     */
    private String account, verify, password, confirmPassword;

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_forget_password;
    }

    @Override
    protected void initialize() {
        // The page's own title layout replaces the base title bar and is fitted under the
        // translucent status bar.
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        registerLog = new RegisterLog();
    }

    @OnClick({R.id.imgv_back, R.id.btn_send, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgv_back:
                finish();
                break;

            case R.id.btn_send:
                account = etxt_account.getText().toString();
                if(account.length() == 0){
                    showToast("手机号为空！");
                    return;
                }
                showLoadingDialog(LoadingMode.DIALOG);
                // "retrieve" is the purpose sent with the code request, where RegistAty sends
                // "register". The reply is handled in onHttpSucceed.
                registerLog.sendVerify(account, "retrieve", this);
                break;

            case R.id.btn_ok:
                account = etxt_account.getText().toString();
                if(account.length() == 0){
                    showToast("手机号为空！");
                    return;
                }

                verify = etxt_verfy.getText().toString();
                if(verify.length() == 0){
                    showToast("验证码为空！");
                    return;
                }

                password = etxt_pwd.getText().toString();
                if(password.length() == 0){
                    showToast("密码为空！");
                    return;
                }

                confirmPassword = etxt_pwd_tow.getText().toString();
                if(confirmPassword.length() == 0){
                    showToast("确认密码为空！");
                    return;
                }

                // Checks stop at the first failure, so each tap shows one toast. The comparison is
                // exact with no trimming, so "abc " and "abc" differ.
                if(!password.equals(confirmPassword)){
                    showToast("两次密码不一致！");
                    return;
                }

                // confirmPassword is sent too, although it equals password by this point.
                registerLog.resetPassword(account, verify, password, confirmPassword, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Both requests share this callback, so the request URL decides which reply this is.
        String requestURL = response.request().urlString();
        Map<String, String> rootMap = JsonUtils.parseJSONObjectToMap(result);
        String code = rootMap.get("code");
        String message = rootMap.get("message");
        if(requestURL.contains("RegisterLog/sendVerify")){
            // The server message is shown whether or not the code was sent.
            showToast(message);
            if(code.equals("200")) {
                btn_send.setEnabled(false);
                // 60000 ms in total with a tick every 1000 ms. The button stays disabled until
                // onFinish re-enables it.
                VerifyCountDownTimer timer = new VerifyCountDownTimer(60000, 1000);
                timer.start();
            }
        }else if(requestURL.contains("RegisterLog/resetPassword")){
            if(code.equals("200")){
                setLogin(true);
                // The "data" field is itself a JSON object, so it is parsed again into a flat map.
                setUserInfo(JsonUtils.parseJSONObjectToMap(rootMap.get("data")));
                startActivity(MainAty.class, null);
            }else{
                showToast(message);
            }
        }
    }

    /**
     * Inner class so the ticks can update btn_send directly.
     */
    private class  VerifyCountDownTimer extends CountDownTimer{

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so with 45500 ms left the button reads "45s".
            btn_send.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            // Restores the enabled state that the next send click needs.
            btn_send.setEnabled(true);
            btn_send.setText("发送验证码");
        }
    }

}
