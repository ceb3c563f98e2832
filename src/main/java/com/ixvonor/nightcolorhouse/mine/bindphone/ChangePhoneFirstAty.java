/*
 * First step of changing the bound phone: the current account is prefilled, a code of type
 * "mod_bind" is requested for it, and the number and code go to modifyAccountOne along with the
 * stored "m_id". When that succeeds, the screen hands over to BindPhoneAty with "isChange" set to
 * true, where the new number is entered, and closes itself. Request results are routed in
 * onHttpSucceed by URL path.
 */
package com.ixvonor.nightcolorhouse.mine.bindphone;

import android.os.Bundle;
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

public class ChangePhoneFirstAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;
    @ViewInject(R.id.etxt_code)
    private EditText etxt_code;
    @ViewInject(R.id.fbtn_get_code)
    private FButton fbtn_get_code;

    private String account;
    private String verify;

    private RegisterLog registerLog;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_change_phone_first;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        registerLog = new RegisterLog();

        // Only a starting value; the click handler reads the field again on each tap.
        etxt_account.setText(getUserInfo().get("account"));
    }

    @OnClick({R.id.imgv_back, R.id.fbtn_get_code, R.id.fbtn_next})
    public void onClick(View ivew) {
        switch (ivew.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.fbtn_get_code:
                account = etxt_account.getText().toString();
                if (account.length() == 0) {
                    showToast("手机号为空！");
                    return;
                }
                showLoadingDialog(LoadingMode.DIALOG);
                registerLog.sendVerify(account, "mod_bind", this);
                break;
            case R.id.fbtn_next:
                // Both fields are re-read here, so the number sent is whatever the field holds at
                // this tap.
                account = etxt_account.getText().toString();
                verify = etxt_code.getText().toString();
                if (account.length() == 0) {
                    showToast("手机号为空！");
                    return;
                } else if (verify.length() == 0) {
                    showToast("验证码为空！");
                    return;
                }
                showLoadingDialog(LoadingMode.DIALOG);
                registerLog.modifyAccountOne(account, verify, getUserInfo().get("m_id"), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (url.contains("RegisterLog/sendVerify")) {
            showToast(message);
            // The countdown starts only on a "200" code, so a failed send leaves the button
            // usable.
            if (code.equals("200")) {
                fbtn_get_code.setEnabled(false);
                new VerifyCountDownTimer(60 * 1000, 1000).start();
            }
        } else if (url.contains("RegisterLog/modifyAccountOne")) {
            if (code.equals("200")) {
                Bundle bundle = new Bundle();
                // Puts BindPhoneAty into change mode, which needs no "bind_id" and confirms with
                // modifyAccountTwo.
                bundle.putBoolean("isChange", true);
                startActivity(BindPhoneAty.class, bundle);
                finish();
            } else {
                showToast(message);
            }
        }
    }

    /**
     * A 60 s countdown on the code button: the label shows whole seconds left, and at the end the
     * button is re-enabled with its original label.
     */
    private class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            fbtn_get_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            fbtn_get_code.setEnabled(true);
            fbtn_get_code.setText("发送验证码");
        }
    }
}
