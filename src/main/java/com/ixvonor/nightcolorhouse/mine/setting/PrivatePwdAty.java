/*
 * Manages a six-digit privacy password in one of three modes, chosen by intent extras: turning it
 * on, turning it off (isSetPrivate), or verifying it (isVerify). Each entry is handled once the
 * RectangleEditTextView holds six characters. If no stored hash has been fetched, the digits go to
 * the server to set or close the password. Otherwise their MD5 hex is compared with the value
 * fetched by isSetPersonPassword. A successful set or close writes the needVerify flag in shared
 * preferences, and the back key stays blocked while a stored value is loaded.
 */
package com.ixvonor.nightcolorhouse.mine.setting;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseActivity;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.RectangleEditTextView;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class PrivatePwdAty extends BaseActivity {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.imgv_back)
    private ImageView imgv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.retv_pwd)
    private RectangleEditTextView retv_pwd;

    /**
     * isSetPrivate means the password is on, so completing entry closes it. isVerify makes the
     * screen a gate that checks the password.
     */
    private boolean isSetPrivate, isVerify;
    private RegisterLog registerLog;

    /**
     * Filled only from the isSetPersonPassword reply in verify mode. While it is null or empty,
     * six digits are sent to the server instead of being compared locally.
     */
    private String person_password;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_private_pwd;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        registerLog = new RegisterLog();

        isSetPrivate = getIntent().getBooleanExtra("isSetPrivate", false);
        isVerify = getIntent().getBooleanExtra("isVerify", false);

        if (!isVerify) {
            tv_title.setText(isSetPrivate ? "关闭隐私密码" : "开启隐私密码");
            tv_tip.setVisibility(isSetPrivate ? View.GONE : View.VISIBLE);
        } else {
            // In verify mode the back icon is hidden. The hardware back key is handled separately
            // in onBackPressed.
            imgv_back.setVisibility(View.GONE);
            tv_title.setText("验证隐私密码");
            tv_tip.setVisibility(View.GONE);

            showLoadingDialog(LoadingMode.DIALOG);
            // The reply arrives in onHttpSucceed, which stores the fetched value in
            // person_password.
            registerLog.isSetPersonPassword(getUserInfo().get("m_id"), this);
        }

        retv_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit, but acts only when exactly six characters are present.
                if (s.length() == 6) {
                    if (person_password == null || person_password.length() == 0){
                        showLoadingDialog(LoadingMode.DIALOG);
                        if (isSetPrivate) {
                            registerLog.closePersonPassword(getUserInfo().get("m_id"), s.toString(), PrivatePwdAty.this);
                        } else {
                            registerLog.setPersonPassword(getUserInfo().get("m_id"), "", s.toString(), PrivatePwdAty.this);
                        }
                    }else {
                        // A wrong entry only shows a toast and leaves the text in place, so the
                        // check runs again each time the length returns to six.
                        if (md5(s.toString()).equals(person_password)){
                            finish();
                        } else {
                            showToast("隐私密码错误");
                        }
                    }
                }
            }
        });
    }

    // 计算字符串的 MD5 十六进制摘要
    public static String md5(String string) {
        // Null or empty input returns "" instead of a digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. The 16 digest bytes become a
            // 32-character lowercase hex string.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255. For example, byte -1 becomes 255,
                // giving "ff", and byte 10 gives "a", which is padded to "0a" below.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        String url = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");

        // For any of the three requests, a non-200 reply only shows its message.
        if (code.equals("200")) {
            if (url.contains("RegisterLog/closePersonPassword")) {
                showToast(message);
                setSharedPreference(false);
                finish();
            } else if (url.contains("RegisterLog/setPersonPassword")){
                showToast(message);
                setSharedPreference(true);
                finish();
            } else if (url.contains("isSetPersonPassword")){
                map = JsonUtils.parseJSONObjectToMap(map.get("data"));
                person_password = map.get("person_password");
            }
        } else {
            showToast(message);
        }
    }

    /**
     * 保存是否需要验证隐私密码
     */
    public void setSharedPreference(boolean needVerify){
        // Same preferences file and key as SettingAty.setSharedPreference, so both must change
        // together.
        SharedPreferences preferences = getSharedPreferences("itcast", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("needVerify", needVerify);
        editor.commit();
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    /**
     * 已设置隐私密码时屏蔽返回键
     */
    @Override
    public void onBackPressed() {
        // Back works only while no stored value is loaded. Once person_password is non-empty the
        // key does nothing.
        if (person_password == null || person_password.length() == 0)
        super.onBackPressed();
    }
}
