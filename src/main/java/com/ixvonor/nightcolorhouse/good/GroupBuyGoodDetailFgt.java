/*
 * Second page of the group-buy screen: shows the item's HTML detail in a WebView and, when a video
 * link is present, a tile that opens VideoPayAty. The host activity pushes the detail string
 * through onTransmitParameter. A groupBuyInfo reply handled by onHttpSucceed supplies both the
 * detail and the video link.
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
import com.ixvonor.nightcolorhouse.http.GroupBuy;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.Map;

/**
 * @des 团购商品详情
 */
public class GroupBuyGoodDetailFgt extends BaseFragment {
	@ViewInject(R.id.webview)
	private WebView webview;
	@ViewInject(R.id.framlay_video)
	private FrameLayout framlay_video;// 视频

	private GroupBuy groupBuy;
	private String g_b_id;
	/**
	 * movie_link stays null until a groupBuyInfo reply is handled here; a tap on the tile passes
	 * it as "path".
	 */
	private String movie_link, goods_detail;

	@Override
	protected int setContentLayoutById() {
		return R.layout.fgt_group_buy_good_detail;
	}

	@Override
	protected void initialize() {
		super.initialize();
		hideTitleBar();
		groupBuy = new GroupBuy();
		// Read from the host activity's intent, using the same extra the activity uses.
		g_b_id = getActivity().getIntent().getStringExtra("g_b_id");// 团购id
	}

	@OnClick( { R.id.framlay_video })
	private void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.framlay_video:// 视频播放
			bundle = new Bundle();
			bundle.putString("path", movie_link);
			startActivity(VideoPayAty.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
	}

	@Override
	public void onTransmitParameter(Object parameter) {
		super.onTransmitParameter(parameter);
		// A null value, which is what arrives when the tab is checked before the item has loaded,
		// keeps whatever the WebView already shows.
		if (parameter == null) {
			return;
		}
		goods_detail = (String) parameter;
		WebUtils.loadWebData(webview, goods_detail);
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
			if (url.contains("groupBuyInfo")) {
				movie_link = data.get("movie_link");
				// An empty link hides the tile and any other value shows it. The local
				// goods_detail below leaves the field unchanged.
				framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);
				String goods_detail = data.get("goods_detail");
				WebUtils.loadWebData(webview, goods_detail);
			}
		} else {
			showToast(message);
		}
	}
}
