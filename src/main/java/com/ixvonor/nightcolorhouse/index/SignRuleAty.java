/*
 * Shows a rule article as HTML in a WebView. onHttpRequest requests article "2", and onHttpSucceed
 * takes the "content" field from the reply's "data" object and renders it, while the back button
 * closes the screen.
 */
package com.ixvonor.nightcolorhouse.index;

import android.view.View;
import android.webkit.WebView;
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

public class SignRuleAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_sign_rule;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;

        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        Article article = new Article();
        // The reply comes back through onHttpSucceed on this activity.
        article.getArticle("2", this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        final String code = map.get("code");
        String message = map.get("message");
        // On any code other than "200", the message is shown as a toast and the WebView stays
        // blank.
        if (code.equals("200")) {

            Map<String, String> articleMap = JsonUtils.parseJSONObjectToMap(map.get("data"));
            // The HTML string is rendered directly as UTF-8 text/html rather than loaded from a
            // URL.
            webview.loadDataWithBaseURL("", articleMap.get("content"), "text/html", "utf-8", null);

        }else {
            showToast(message);
        }
    }
}
