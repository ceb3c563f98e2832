/*
 * Changes the login password in two steps: the user first asks for an SMS verification code for
 * the account, which is prefilled from the stored user info, then submits the code with the old
 * and new password. Both requests go through RegisterLog with this activity as the callback, and
 * onHttpSucceed tells the replies apart by their request URL. A 60-second VerifyCountDownTimer
 * keeps the code button disabled between code requests.
 */
package com.ixvonor.nightcolorhouse.mine.setting;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.widget.FButton;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class ChangeLoginPwdAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;
    @ViewInject(R.id.etxt_code)
    private EditText etxt_code;
    @ViewInject(R.id.fbtn_get_code)
    private FButton fbtn_get_code;
    @ViewInject(R.id.etxt_old)
    private EditText etxt_old;
    @ViewInject(R.id.etxt_new)
    private EditText etxt_new;

    private RegisterLog registerLog;
    /**
     * Hold the last values read from the inputs. Each click reads them again before use.
     */
    private String account, verify, oldPassword, newPassword;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_change_login_pwd;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // Must exist before any click, since both buttons send through it.
        registerLog = new RegisterLog();

        etxt_account.setText(getUserInfo().get("account"));
    }

    @OnClick({R.id.imgv_back, R.id.fbtn_get_code, R.id.fbtn_sure})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.fbtn_get_code:
                account = etxt_account.getText().toString();
                if (account.length() == 0) {
                    showToast("手机号为空！");
                    return;
                }

                // Disabled before the request, so no second timer or code request starts while one
                // is running. The timer's onFinish enables it again.
                fbtn_get_code.setEnabled(false);
                // Runs 60 000 ms with a 1 000 ms tick, so the label counts down in whole seconds
                // from about 60.
                new VerifyCountDownTimer(60 * 1000, 1000).start();
                showLoadingDialog(LoadingMode.DIALOG);
                // Passes "retrieve" as the code type. The reply is only shown as a toast.
                registerLog.sendVerify(account, "retrieve", this);
                break;
            case R.id.fbtn_sure:
                account = etxt_account.getText().toString();
                verify = etxt_code.getText().toString();
                oldPassword = etxt_old.getText().toString();
                newPassword = etxt_new.getText().toString();

                // The fields are checked in order, and the first empty one shows its toast and
                // stops. Nothing is trimmed, so a field holding only spaces passes.
                if (account.length() == 0) {
                    showToast("手机号为空！");
                    return;
                }

                if (verify.length() == 0) {
                    showToast("验证码为空！");
                    return;
                }

                if (oldPassword.length() == 0) {
                    showToast("旧密码为空！");
                    return;
                }

                if (newPassword.length() == 0) {
                    showToast("新密码为空！");
                    return;
                }

                showLoadingDialog(LoadingMode.DIALOG);
                registerLog.editpassword(account, verify, oldPassword, newPassword, this);
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        // The URL substring shows which of the two requests this reply belongs to, since both
        // share this callback.
        String url = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");

        if (url.contains("RegisterLog/sendVerify")){
            showToast(message);
        } else if (url.contains("RegisterLog/editpassword")) {
            // Only code "200" closes the screen. Any other code keeps the form filled so the user
            // can retry, and the server message is shown in both cases.
            if (code.equals("200")){
                showToast(message);
                finish();
            } else {
                showToast(message);
            }
        }
    }

    /**
     * 获取验证码倒计时
     */
    private class VerifyCountDownTimer extends CountDownTimer{

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59 400 ms left shows as "59(s)".
            fbtn_get_code.setText(millisUntilFinished / 1000 + "(s)");
        }

        @Override
        public void onFinish() {
            fbtn_get_code.setText("发送验证码");
            fbtn_get_code.setEnabled(true);
        }
    }
}
