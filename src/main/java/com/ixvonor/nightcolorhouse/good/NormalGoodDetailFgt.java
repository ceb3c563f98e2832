/*
 * Shows a product's detail content in a web view and, when the product has a video, a tappable
 * video frame. Nothing loads at start: each onTransmitParameter call reads goods_id from the host
 * activity's intent and requests goodsInfo, and the reply sets movie_link and the page content.
 * Tapping the frame opens VideoPayAty with the stored link as path.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.Map;

/**
 * 商品详情Fragment
 */
public class NormalGoodDetailFgt extends BaseFragment {

    @ViewInject(R.id.framlay_video)
    private FrameLayout framlay_video;

    @ViewInject(R.id.webview)
    private WebView webview;

    private Index index;
    /**
     * Video link from the latest goodsInfo reply; the field is null until the first reply arrives.
     */
    private String movie_link;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_normal_good_detail;
    }

    @Override
    protected void initialize() {
        super.initialize();

        hideTitleBar();

        index = new Index();
    }

    @Override
    protected void onHttpRequest() {
        // Only the base behaviour runs here; this page's data is requested from
        // onTransmitParameter.
        super.onHttpRequest();
    }

    @OnClick(R.id.framlay_video)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.framlay_video://视频
                Bundle bundle = new Bundle();
                bundle.putString("path", movie_link);
                startActivity(VideoPayAty.class, bundle);
                break;
        }
    }

    @Override
    public void onTransmitParameter(Object parameter) {
        // The parameter is ignored; goods_id comes from the host activity's intent, so that
        // activity must carry the extra.
        super.onTransmitParameter(parameter);
        String goods_id = getActivity().getIntent().getStringExtra("goods_id");
        index.goodsInfo(goods_id, getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            if (url.contains("goodsInfo")) {
                movie_link = data.get("movie_link");
                // An empty link hides the frame and any other value shows it.
                framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);

                String goods_detail = data.get("goods_detail");
                // The goods_detail string is rendered in the web view through WebUtils.
                WebUtils.loadWebData(webview, goods_detail);

            }
        } else {
            // Non-200 replies only show the message; the web view and the video frame keep their
            // previous state.
            showToast(message);
        }

    }
}
