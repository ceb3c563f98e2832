/*
 * Displays a titled article page. initialize reads the "title" and "type" extras, then either
 * hands a "delivery" URI to another app to view or requests the article of that type through
 * Article.getArticle. The reply reaches onHttpSucceed, which renders the returned HTML content
 * string straight into the WebView.
 */
package com.ixvonor.nightcolorhouse.mine.level;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class WebViewAty extends BaseAty {
    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.webview)
    private WebView webview;

    /**
     * Article type taken from the launching intent; MineLevelAty sends "3" for its rules page.
     */
    private String type;
    private Article article;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_webview;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        tv_title.setText(getIntent().getStringExtra("title"));
        type = getIntent().getStringExtra("type");
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title_copy);
        article = new Article();
        String deliver = getIntent().getStringExtra("delivery");
        // When a "delivery" extra is present, the loading view and the article request are skipped
        // and the URI is passed to another app instead.
        if (deliver != null) {
            Uri issuedUri= Uri.parse(deliver);
            Intent it = new Intent(Intent.ACTION_VIEW,issuedUri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            // With the component and selector cleared, the intent is resolved only by its action,
            // its data and the browsable category, so the system picks which app opens the URI.
            it.setComponent(null);
            it.setSelector(null);
            startActivity(it);
        } else {
            showLoadingDialog(LoadingMode.CONTENT);
            article.getArticle(type, this);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebControl(String content) {
        WebSettings settings =webview.getSettings();
        // 支持界面缩放控制
        settings.setBuiltInZoomControls(true);
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 启用文件访问
        settings.setAllowFileAccess(true);
        webview.loadUrl(content);
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message =map.get("message");
        if (code.equals("200")) {
            Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(map.get("data"));
            // The content field holds HTML markup, not an address, so it is rendered as text/html
            // in UTF-8 rather than passed to loadUrl.
            webview.loadDataWithBaseURL("",dataMap.get("content"),"text/html","utf-8",null);
        } else {
            showToast(message);
        }
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }
}
