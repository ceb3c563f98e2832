/*
 * Sends user feedback: the contact phone number and the feedback text are trimmed, checked for
 * emptiness, and posted through Article.feedback with this activity as the HTTP callback.
 * onHttpSucceed closes the screen only when the server answers with code "200".
 */
package com.ixvonor.nightcolorhouse.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Article;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class FeedbackAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.etxt_account)
    private EditText etxt_account;
    @ViewInject(R.id.etxt_content)
    private EditText etxt_content;

    private Article article;
    /**
     * Package-private and preset to empty. Every submit tap overwrites both.
     */
    String contact="", content="";

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_feedback;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // Created once here and reused by every submit.
        article = new Article();
    }

    @OnClick({R.id.imgv_back, R.id.tv_submit})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Because of trim, input made only of spaces counts as empty and is rejected
                // below.
                contact = etxt_account.getText().toString().trim();
                content = etxt_content.getText().toString().trim();

                // Checked before the content, so if both are empty only the phone prompt appears.
                if (contact.length() <= 0) {
                    showToast("请输入您的手机号");
                    return;
                }

                if (content.length() <= 0) {
                    showToast("请输入您的产品意见");
                    return;
                }

                showLoadingDialog(LoadingMode.DIALOG);
                article.feedback(contact, content, this);
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");

        // Any code other than "200" leaves the entered text on screen so it can be sent again. The
        // server message is shown in both branches.
        if (code.equals("200")){
            showToast(message);
            finish();
        } else{
            showToast(message);
        }
    }
}
