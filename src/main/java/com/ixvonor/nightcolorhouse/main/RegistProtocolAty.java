/*
 * Shows a server-provided article in a WebView; RegistAty opens it for the user protocol.
 * Initialization sets the title from the "title" extra and creates an Article client.
 * onHttpRequest then asks for article "1" while a full-content loading view is shown. A 200 reply
 * loads the article's HTML content into the WebView; any other code shows the server message.
 */
package com.ixvonor.nightcolorhouse.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseActivity;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Article;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

/*
* 用户注册协议页面
* */
public class RegistProtocolAty extends BaseActivity {
    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.webview)
    private WebView webview;
    private Article article;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_webview;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // A missing "title" extra gives null, which leaves the title empty.
        tv_title.setText(getIntent().getStringExtra("title"));
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title_copy);
        article = new Article();
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // The callback is this activity, so the reply arrives in onHttpSucceed.
        article.getArticle("1", this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String requestURL = response.request().urlString();
        Map<String, String> rootMap = JsonUtils.parseJSONObjectToMap(result);
        String code = rootMap.get("code");
        String message = rootMap.get("message");
        if(code.equals("200")){
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(rootMap.get("data"));
            // The content is loaded as an HTML string with an empty base URL and UTF-8 encoding,
            // so the article does not have to be a hosted page.
            webview.loadDataWithBaseURL("", data.get("content"), "text/html", "utf-8", null);
        }else{
            showToast(message);
        }
    }

}
