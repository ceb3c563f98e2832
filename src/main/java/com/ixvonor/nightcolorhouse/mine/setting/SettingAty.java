package com.ixvonor.nightcolorhouse.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.hyphenate.chat.EMClient;
import com.ice.onekeyshare.tools.ShareTools;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Article;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.bindphone.BindPhoneAty;
import com.ixvonor.nightcolorhouse.mine.bindphone.ChangePhoneFirstAty;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_bind_tip)
    private TextView tv_bind_tip;
    @ViewInject(R.id.tv_cache)
    private TextView tv_cache;
    @ViewInject(R.id.tv_private)
    private TextView tv_private;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    private Article article;
    private String share_pic;

    /**
     * Defaults until the first successful reply. They decide which bind screen opens and which
     * mode the privacy screen starts in.
     */
    private boolean isFirstBind = true, isSetPrivate = true;
    /**
     * Starts as an empty map, so an about click before any reply passes null extras.
     */
    private Map<String, String> data = new HashMap<>();
    private String phone = "";
    private String share_title;
    private String share_content;
    private String share_url;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_setting;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        article = new Article();

        // 分享图标位置
        share_pic = ShareTools.fileFromAssets("ic_launcher.png", "share_pic").getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than initialize, so changes made in sub-screens such as bind
        // phone or privacy password show on return.
        showLoadingDialog(LoadingMode.CONTENT);
        article.setPage(getUserInfo().get("m_id"), this);
        tv_cache.setText(Formatter.formatFileSize(this, cacheSize(getCacheDir(), false)));
    }

    /** Bytes of the files under dir; with delete, the files are removed as they are counted. */
    private static long cacheSize(File dir, boolean delete) {
        // A directory adds the sum of its contents. For example, a.txt of 1 024 B plus sub/b of 2
        // 048 B returns 3 072. With delete, children are removed before their parent, so the
        // parent's delete then meets an empty directory.
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and the loop then counts
        // zero bytes.
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].isDirectory() ? cacheSize(files[i], delete) : files[i].length();
            if (delete) {
                files[i].delete();
            }
        }
        return size;
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);

        String code = map.get("code");
        String message = map.get("message");

        if (code.equals("200")){
            data = JsonUtils.parseJSONObjectToMap(map.get("data"));

            phone = data.get("web_site_tel");
            share_title = data.get("share_title");
            share_content = data.get("share_content");
            share_url = data.get("share_url");

            tv_phone.setText(phone);

            // A missing or empty account means no phone is bound, so the bind click opens
            // BindPhoneAty. Otherwise it opens ChangePhoneFirstAty.
            if (data.get("account") == null || data.get("account").length() <= 0) {
                tv_bind_tip.setText("未绑定");
                isFirstBind = true;
            } else {
                tv_bind_tip.setText("已绑定");
                isFirstBind = false;
            }

            // A non-empty person_password marks the privacy password as on, and the label then
            // offers to close it.
            if (data.get("person_password").length() > 0) {
                isSetPrivate = true;
            } else {
                isSetPrivate = false;
            }
            tv_private.setText(isSetPrivate ? "关闭隐私密码" : "开启隐私密码");

        } else {
            showToast(message);
        }
    }

    @OnClick({R.id.imgv_back, R.id.linlay_change_login_pwd, R.id.linlay_feedback, R.id.linlay_private_pwd, R.id.linlay_bind_phone, R.id.linlay_about, R.id.linlay_service_phone, R.id.linlay_share, R.id.tv_clear_cache, R.id.fbtn_exit})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.linlay_private_pwd:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSetPrivate", isSetPrivate);
                startActivity(PrivatePwdAty.class, bundle);
                break;
            case R.id.linlay_bind_phone:
                if (isFirstBind) {
                    startActivity(BindPhoneAty.class, null);
                } else {
                    startActivity(ChangePhoneFirstAty.class, null);
                }
                break;
            case R.id.linlay_change_login_pwd:
                startActivity(ChangeLoginPwdAty.class, null);
                break;
            case R.id.linlay_service_phone:
                // ACTION_DIAL opens the dialer without placing the call. Before any reply, phone
                // is "", which gives a bare "tel:".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.linlay_share:
                Map<String, String> shareInfo = new HashMap<>();
                shareInfo.put("title", share_title);
                shareInfo.put("content", share_content);
                shareInfo.put("pic", share_pic);
                shareInfo.put("url", share_url);
                Log.i("RRL", "title:" + share_title + ",share_content:" + share_content + ",share_pic:" + share_pic);
                DialogUtils.showShareDialog(this, shareInfo);
                break;
            case R.id.linlay_feedback:
                startActivity(FeedbackAty.class, null);
                break;
            case R.id.tv_clear_cache:
                // Deletes first, then measures again, so the label shows whatever failed to
                // delete, usually 0 B.
                cacheSize(getCacheDir(), true);
                tv_cache.setText(Formatter.formatFileSize(this, cacheSize(getCacheDir(), false)));
                break;
            case R.id.linlay_about:
                // Reuses the bundle variable declared in the privacy case, because all cases of
                // the switch share one scope.
                bundle = new Bundle();
                bundle.putString("copyright", data.get("copyright"));
                bundle.putString("company_name", data.get("company_name"));
                startActivity(AboutAty.class, bundle);
                break;
            case R.id.fbtn_exit:

                // Order of logout steps: login flag, chat sign-out, login screen, broadcast,
                // preference reset, then finish.
                setLogin(false);

                // 退出登录
                EMClient.getInstance().logout(true);

                startActivity(LoginAty.class, null);
                //  发送退出登录的广播
                Intent it = new Intent("ACTION_EXIT_LOGIN");
                sendBroadcast(it);

                // Resets needVerify to false under the same key that PrivatePwdAty writes.
                setSharedPreference(false);

                finish();
                break;
        }

    }

    /**
     * 保存是否需要验证隐私密码
     */
    public void setSharedPreference(boolean needVerify){
        // Same file name and key as in PrivatePwdAty, so the two must change together to keep
        // sharing the flag.
        SharedPreferences preferences = getSharedPreferences("itcast", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("needVerify", needVerify);
        editor.commit();
    }

}
