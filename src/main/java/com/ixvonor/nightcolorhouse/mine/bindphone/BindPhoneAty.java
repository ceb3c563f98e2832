/*
 * Binds a phone number to the account in one of two modes, chosen by the "isChange" intent extra:
 * binding after a third-party login, which carries a "bind_id" extra, or entering a new number
 * after the old one was verified. The user first requests a verification code, which disables the
 * code button for a 60-second countdown, then submits the code. Replies come back through
 * onHttpSucceed, which routes on the request URL's path. A successful bind stores the returned
 * user info, logs into the chat client and opens the main screen, while a successful change just
 * closes the screen.
 */
package com.ixvonor.nightcolorhouse.mine.bindphone;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.widget.FButton;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class BindPhoneAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;
    @ViewInject(R.id.etxt_code)
    private EditText etxt_code;
    @ViewInject(R.id.fbtn_get_code)
    private FButton fbtn_get_code;

    /**
     * Read once in initialize; it decides the title, the hint and which request the confirm button
     * sends.
     */
    private boolean isChange;
    /**
     * Set only when isChange is false, and passed to threeLoginBind as the id the phone is
     * attached to.
     */
    private String bind_id;
    /**
     * Stored when a code is requested; in bind mode the confirm step reuses this value instead of
     * re-reading the field, so the number sent is the one the field held at the last code request.
     */
    private String account;
    private String verify;

    private RegisterLog registerLog;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_bind_phone;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // Defaults to false, so a launch without the extra runs in bind mode and reads "bind_id".
        isChange = getIntent().getBooleanExtra("isChange", false);
        if (!isChange) {
            bind_id = getIntent().getStringExtra("bind_id");
            tv_title.setText("绑定手机");
            etxt_account.setHint("请输入绑定的手机号");
        } else {
            tv_title.setText("绑定新手机");
            etxt_account.setHint("请输入新的手机号");
        }

        registerLog = new RegisterLog();
    }

    /**
     * Checks input locally and only then shows a loading dialog and fires the request, whose
     * result arrives in onHttpSucceed. Empty input returns before any dialog is shown.
     */
    @OnClick({R.id.imgv_back, R.id.fbtn_get_code, R.id.fbtn_sure})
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
                // The "re_bind" type is sent in both modes.
                registerLog.sendVerify(account, "re_bind", this);
                break;
            case R.id.fbtn_sure:
                // Bind mode checks only the code, because the number was taken when the code was
                // requested.
                if (!isChange) {
                    verify = etxt_code.getText().toString();
                    if (verify.length() == 0) {
                        showToast("验证码为空！");
                        return;
                    }
                    showLoadingDialog(LoadingMode.DIALOG);
                    registerLog.threeLoginBind(bind_id, account, verify, this);
                } else {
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
                    registerLog.modifyAccountTwo(account, verify, this);
                }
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
            // The countdown and the disabled button follow any sendVerify reply, whatever its
            // code.
            new VerifyCountDownTimer(60 * 1000, 1000).start();
            fbtn_get_code.setEnabled(false);
        } else if (url.contains("RegisterLog/register")) {
            if (code.equals("200")) {
                // In change mode success just closes the screen; otherwise it logs the user in the
                // same way as the threeLoginBind branch.
                if (isChange) {
                    showToast(message);
                    finish();
                } else {
                    setLogin(true);
                    saveUserInfoLoginEase(json);
                    startActivity(MainAty.class, null);
                }
            } else {
                showToast(message);
            }
        } else if (url.contains("RegisterLog/modifyAccountTwo")) {
            if (code.equals("200")) {
                showToast(message);
                finish();
            } else {
                showToast(message);
            }
        } else if (url.contains("threeLoginBind")) {
            if (code.equals("200")) {
                setLogin(true);
                saveUserInfoLoginEase(json);
                startActivity(MainAty.class, null);
                // Finishing removes this screen from the back stack, so back from the main screen
                // does not return here.
                finish();
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Counts down 60 s in 1 s ticks on the code button. Integer division truncates, so 59,999 ms
     * left shows "59s"; onFinish re-enables the button and restores its label.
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

    /**
     * Parses the nested "data" JSON string into the stored user info, then logs into the Hyphenate
     * chat client with the "easemob_account" and "easemob_password" read back from it. On success
     * it loads local conversations and saves the chat id, avatar and nickname for the chat UI.
     * Progress and errors are only logged, and callers go on to the main screen whatever the
     * outcome.
     */
    private void saveUserInfoLoginEase(Map<String, String> json) {
        setUserInfo(JsonUtils.parseJSONObjectToMap(json.get("data")));
        Log.i("RRL", "login easemob_account:" + getUserInfo().get("easemob_account"));
        EMClient.getInstance().login(getUserInfo().get("easemob_account"), getUserInfo().get
                ("easemob_password"), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                Log.i("RRL", "环信登录成功");
                EMClient.getInstance().chatManager().loadAllConversations();
                BaseEaseUI.saveEMUserInfo(BindPhoneAty.this,
                        getUserInfo().get("easemob_account"),
                        getUserInfo().get("head_pic"),
                        getUserInfo().get("nickname"));
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.i("RRL", "onProgress：" + status);
            }

            @Override
            public void onError(int code, String message) {
                Log.i("RRL", "onError：" + message);
            }
        });
    }
}
