/*
 * Shows one system message's HTML content in a WebView. initialize reads msg_id from the launching
 * intent and creates the Msg client. onHttpRequest then asks for that message with the user's m_id
 * and passes this screen as the callback. onHttpSucceed loads the returned content into the
 * WebView, or shows the server's message as a toast when the code is not "200".
 */
package com.ixvonor.nightcolorhouse.index.message;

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
import com.ixvonor.nightcolorhouse.http.Msg;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

/**
 * 系统消息详情
 */
public class SystemMessageDetailAty extends BaseAty
{

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.webview)
    private WebView webview;

    private String msg_id;

    private Msg msg;

    @Override
    protected int setTitleViewById() { return R.id.linlay_title; }

    @Override
    protected int setContentLayoutById() { return R.layout.aty_system_msg_detail; }

    @Override
    protected void initialize()
    {
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,true);

        // Put into the extras by a SystemMessageAty row click; the request below sends it as the
        // message key.
        msg_id = getIntent().getStringExtra("msg_id");

        msg = new Msg();
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onHttpRequest()
    {
        super.onHttpRequest();

        showLoadingDialog(LoadingMode.CONTENT);

        msg.systemMsgInfo(getUserInfo().get("m_id"),msg_id,this);
    }

    @Override
    public void onHttpSucceed(Response response, String info)
    {
        super.onHttpSucceed(response, info);

        String url = response.request().urlString();
        // The body is parsed into a flat string map, so code, message and data are read as
        // strings.
        Map<String,String> json = JsonUtils.parseJSONObjectToMap(info);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200"))
        {
            // The data field is itself JSON object text, so it is parsed again to reach content.
            Map<String,String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            // content is loaded as an HTML string with an empty base URL and UTF-8 encoding, and
            // no history URL is kept.
            webview.loadDataWithBaseURL("",data.get("content"),"text/html","utf-8",null);
        }
        else
            showToast(message);
    }
}
