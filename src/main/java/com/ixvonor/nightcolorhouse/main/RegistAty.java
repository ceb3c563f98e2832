/*
 * Registration screen that asks for a phone number, an SMS code, the password twice and agreement
 * to the user protocol. The send button asks RegisterLog for a "register" code and, on a 200
 * reply, is locked for a one-minute countdown. The register button checks every field in order
 * before calling RegisterLog.register. A 200 register reply marks the user logged in, stores the
 * returned data as user info and opens MainAty; other replies show the server message. The
 * protocol link opens RegistProtocolAty with its title in the bundle.
 */
package com.ixvonor.nightcolorhouse.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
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

public class RegistAty extends BaseActivity {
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

    @ViewInject(R.id.regist_cbox_read)
    private CheckBox regist_cbox_read;//同意并阅读用户注册协议

    private RegisterLog registerLog;
    /**
     * Overwritten from the fields on every click.
     */
    private String account, verify, password, confirmPassword;
    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_regist;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        registerLog = new RegisterLog();
    }

    @OnClick({R.id.imgv_back, R.id.btn_send, R.id.btn_regist,R.id.regist_tv_protical})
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
                // "register" is the purpose sent with the code request, where ForgetPasswordAty
                // sends "retrieve".
                registerLog.sendVerify(account, "register", this);
                break;
            case R.id.regist_tv_protical:
                Bundle bundle = new Bundle();
                // RegistProtocolAty reads this "title" extra and shows it as its page title.
                bundle.putString("title", "用户注册协议");
                startActivity(RegistProtocolAty.class, bundle);
                break;
            case R.id.btn_regist:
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

                // Exact, case-sensitive comparison with no trimming.
                if(!password.equals(confirmPassword)){
                    showToast("两次密码不一致！");
                    return;
                }

                // Checked last, so field errors are reported before the agreement.
                if(!regist_cbox_read.isChecked()){
                    showToast("注册协议未同意并阅读！");
                    return;
                }

                // The loading dialog appears only after every check passes.
                showLoadingDialog(LoadingMode.DIALOG);
                registerLog.register(account, verify, password, confirmPassword, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String requestURL = response.request().urlString();
        Map<String, String> rootMap = JsonUtils.parseJSONObjectToMap(result);
        String code = rootMap.get("code");
        String message = rootMap.get("message");
        // Both requests report here, so the reply is matched by request URL.
        if(requestURL.contains("RegisterLog/sendVerify")){
            // The message is shown for success and failure alike.
            showToast(message);
            if(code.equals("200")) {
                btn_send.setEnabled(false);
                // Locks sending for 60 s, with a tick every second.
                VerifyCountDownTimer timer = new VerifyCountDownTimer(60000, 1000);
                timer.start();
            }
        }else if(requestURL.contains("RegisterLog/register")){
            if(code.equals("200")){
                setLogin(true);
                setUserInfo(JsonUtils.parseJSONObjectToMap(rootMap.get("data")));//保存用户信息
                startActivity(MainAty.class, null);
            }else{
                showToast(message);
            }
        }
    }

    private class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so with 9999 ms left the button shows "9s".
            btn_send.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            // Re-enables sending once the minute is over.
            btn_send.setEnabled(true);
            btn_send.setText("发送验证码");
        }
    }


}
