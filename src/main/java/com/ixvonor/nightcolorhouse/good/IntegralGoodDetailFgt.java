/*
 * Shows an exchange goods item's HTML description in a WebView together with an optional video
 * panel. When the host activity selects this tab, onTransmitParameter reads goods_id again from
 * the activity's intent and requests the goods info. onHttpSucceed handles responses whose URL
 * contains "goodsInfo". It stores movie_link, hides the panel when the link is empty and loads
 * goods_detail into the WebView. Tapping the panel opens VideoPayAty with the stored link under
 * "path".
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
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.Map;

/** 积分商品详情 */
public class IntegralGoodDetailFgt extends BaseFragment {


	@ViewInject(R.id.framlay_video)
	private FrameLayout framlay_video;
	@ViewInject(R.id.webview)
	private WebView webview;
	
	private ExchangeGoods exchangeGoods;
	/**
	 * Null until a matching response arrives; the panel's click handler passes whatever value it
	 * holds at that moment.
	 */
	private String movie_link;
	private String url;

	@Override
	protected int setContentLayoutById() {
		return R.layout.fgt_normal_good_detail;
	}

	@Override
	protected void initialize() {
		super.initialize();
		hideTitleBar();
		

		exchangeGoods = new ExchangeGoods();
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();

	}
	
	@OnClick({ R.id.framlay_video })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.framlay_video:
			Bundle bundle = new Bundle();
			bundle.putString("path", movie_link);
			startActivity(VideoPayAty.class, bundle);
			break;

		}
	}

	@Override
	public void onTransmitParameter(Object parameter) {
		super.onTransmitParameter(parameter);

		// The id is read from the host intent on each call, so every visit to the tab fetches the
		// info again.
		String goods_id = getActivity().getIntent().getStringExtra("goods_id");
		exchangeGoods.exchangeGoodsInfo(goods_id, this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		String url = response.request().urlString();

		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if (code.equals("200")) {
			Map<String, String> data = JsonUtils.parseJSONObjectToMap(json
					.get("data"));
			if (url.contains("goodsInfo")) {
				movie_link = data.get("movie_link");
				// An empty link removes the panel from the layout with GONE; any other value shows
				// it.
				framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);

				String goods_detail = data.get("goods_detail");
				// The detail HTML from the response is handed to WebUtils.loadWebData for this
				// WebView.
				WebUtils.loadWebData(webview, goods_detail);
			}
		} else {
			showToast(message);
		}
	}

}
