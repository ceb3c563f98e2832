/*
 * Hosts a three-page ViewPager (goods, detail, reviews) kept in step with a radio group, and loads
 * the exchange goods' info through exchangeGoods.exchangeGoodsInfo. The response stores id,
 * integral and name, builds share data from the gallery, hands the raw result to goodFgt,
 * registers the service account for chat and updates the cart badge. These stored fields feed the
 * top-right menu, the online-service button and the buy button, which passes a hand-built JSON
 * string to ConfirmOrderAty. Checking a tab moves the pager and calls that page's fragment with
 * onTransmitParameter(null). Swiping a page checks the matching radio button, so both paths end in
 * onCheckedChanged.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.ease.HelpAty;
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.PopWindowUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 积分商品详情 */
public class IntegralGoodDetailAty extends BaseAty implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;// 商品,详情,评价

	@ViewInject(R.id.rbtn_1)
	private RadioButton rbtn_1;// 商品

	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.view_underline)
	private View view_underline;
	@ViewInject(R.id.rdogroup)
	private RadioGroup rdogroup;
	@ViewInject(R.id.iv_menu)
	private ImageView iv_menu;
	@ViewInject(R.id.tv_cart_num)
	private TextView tv_cart_num;

	private List<BaseFragment> fragments;
	private IntegralGoodFgt goodFgt;
	private IntegralGoodDetailFgt goodDetailFgt;
	private IntegralGoodCommentFgt goodCommentFgt;

	private String goods_id;// 商品id
	private String id;
	private String integral;
	private String goods_name;
	/**
	 * False until the first onResume; only later resumes, such as returning from another screen,
	 * fetch the goods info again.
	 */
	private boolean isOnResume;
	private String service_account;
	private String service_head_pic;
	private ExchangeGoods exchangeGoods;
	/**
	 * Stays null until the first successful goods-info response; getInfo and the share data read
	 * it.
	 */
	private ArrayList<Map<String, String>> goods_gallery;
	private Map<String, String> shareInfo;
	/**
	 * Keeps the raw JSON of the last goods-info response.
	 */
	private String result;

	@Override
	protected int setTitleViewById() {
		return R.id.linlay_title;
	}

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_integral_good_detail;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		exchangeGoods = new ExchangeGoods();

		fragments = new ArrayList<BaseFragment>();
		goodFgt = new IntegralGoodFgt();
		goodDetailFgt = new IntegralGoodDetailFgt();
		goodCommentFgt = new IntegralGoodCommentFgt();
		fragments.add(goodFgt);
		fragments.add(goodDetailFgt);
		fragments.add(goodCommentFgt);
		// The pager serves the three fragments in list order, so page index 0, 1 and 2 map to
		// goods, detail and reviews.
		view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		view_pager.addOnPageChangeListener(this);
		view_pager.setCurrentItem(0);

		shareInfo = new HashMap<String, String>();

		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);

		rdogroup.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A Handler created on the main thread delivers this message after 200 ms and then
		// triggers the goods fragment's own request; the message code 1 is never inspected.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				goodFgt.onHttpRequest();
			}
		}.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume is skipped because onHttpRequest performs the initial load behind a
		// loading dialog.
		if (isOnResume) {
			goods_id = getIntent().getStringExtra("goods_id");
			exchangeGoods.exchangeGoodsInfo(goods_id, this);
		}
		isOnResume = true;
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();

		showLoadingDialog(LoadingMode.DIALOG);
		goods_id = getIntent().getStringExtra("goods_id");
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
			if (url.contains("exchangeGoodsInfo")) {
				this.result=result;
				id = data.get("id");
				integral = data.get("integral");
				goods_name = data.get("goods_name");
				// The goods fragment receives the full raw response string, not the parsed data
				// map.
				goodFgt.onTransmitParameter(result);

				service_account = data.get("service_account");
				service_head_pic = data.get("service_head_pic");

				// Registers the service account's avatar and a fixed display name for chat, using
				// values taken from this response.
				BaseEaseUI.saveEMUserInfo(this, service_account,
						service_head_pic, "在线客服");

				// The cart badge is hidden when cart_num is missing, empty or "0"; otherwise it is
				// shown with the count.
				if (data.get("cart_num") == null) {
					// With no cart_num field, the badge is hidden and its text is left unchanged.
					tv_cart_num.setVisibility(View.INVISIBLE);
				} else {
					if (data.get("cart_num").length() != 0) {
						if (data.get("cart_num").equals("0")) {
							tv_cart_num.setVisibility(View.INVISIBLE);
						} else {
							tv_cart_num.setVisibility(View.VISIBLE);
						}
					} else {
						tv_cart_num.setVisibility(View.INVISIBLE);
					}
					// The text is set even when the badge is hidden, such as a count of "0".
					tv_cart_num.setText(data.get("cart_num"));
				}

				// Builds the share data (title, content, picture and url) that the top-right menu
				// receives.
				shareInfo.put("title", data.get("goods_name"));
				shareInfo.put("content", data.get("goods_brief"));
				goods_gallery = getPicMap(data.get("goods_gallery"));
				// The first picture, if any, is the share picture.
				shareInfo.put("pic", goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"));
				shareInfo.put("url", data.get("share_url"));
			}
		} else {
			showToast(message);
		}
	}

	/**
	 * Parses the picture list by stripping brackets, braces and quotes and then splitting on
	 * commas, so each "path" is whatever lies between commas. For example, ["a.jpg","b.jpg"] gives
	 * two entries; an empty or missing input gives an empty list.
	 */
	public ArrayList<Map<String, String>> getPicMap(String pics) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String string = pics == null ? "" : pics.replace("[", "").replace("]", "").replace("{", "")
				.replace("}", "").replace("\"", "");
		if (string.length() > 0) {
			String[] paths = string.split(",");
			for (int i = 0; i < paths.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("path", paths[i]);
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * The buy and online-service actions first require a login and otherwise open LoginAty and
	 * stop there.
	 */
	@OnClick({ R.id.imgv_back, R.id.tv_online_customer, R.id.iv_menu, R.id.btn_buy })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.iv_menu:
			PopWindowUtils.showPopWindowGoodTopRightMenu(this, iv_menu,
					service_account, shareInfo);
			break;
		case R.id.btn_buy:
			if (!isLogin()) {
				startActivity(LoginAty.class, null);
				return;
			}
			Bundle bundle = new Bundle();
			// Type 2 together with the info JSON is what ConfirmOrderAty receives for this
			// purchase.
			bundle.putInt("type", 2);
			bundle.putString("info", getInfo());
			startActivity(ConfirmOrderAty.class, bundle);
			break;
		case R.id.tv_online_customer:
			if (!isLogin()) {
				startActivity(LoginAty.class, null);
				return;
			}
			Bundle bundle1 = new Bundle();
			// The chat screen is opened for the service account taken from the goods-info
			// response.
			bundle1.putString("userId", service_account);
			bundle1.putInt("type", 2);
			startActivity(HelpAty.class, bundle1);
			break;
		}
	}

	/**
	 * Can run only after a goods-info response, since goods_gallery is first assigned there; for
	 * example, id 7, integral 100 and name Tea give {"id": "7","goods_logo":"a.jpg","integral":
	 * "100","goods_name": "Tea"}.
	 */
	private String getInfo() {
		// Builds the order JSON by hand; values are not escaped.
		return "{\"id\": \"" + id + "\"," 
				+ "\"goods_logo\":\"" + (goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"))
				+ "\"," + "\"integral\": \"" + integral + "\"," 
				+ "\"goods_name\": \"" + goods_name
				+ "\"}";
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int end = 0;
		// The underline offset is a multiple of the first button's width; with width 360, choosing
		// rbtn_3 gives 720.
		int width = rbtn_1.getWidth();
		switch (checkedId) {
		case R.id.rbtn_1:
			end = 0;
			// Moving the pager fires onPageSelected, which checks the same button again;
			// RadioGroup.check returns early for the id already checked, so the two listeners do
			// not loop.
			view_pager.setCurrentItem(0);
			goodFgt.onTransmitParameter(null);
			break;
		case R.id.rbtn_2:
			end = width;
			view_pager.setCurrentItem(1);
			goodDetailFgt.onTransmitParameter(null);
			break;
		case R.id.rbtn_3:
			end = width * 2;
			view_pager.setCurrentItem(2);
			// Each tab switch makes the selected fragment fetch again, so the reviews tab restarts
			// at page 1.
			goodCommentFgt.onTransmitParameter(null);
			break;
		}
		AnimationUtils.startTranslate(view_underline, end);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the swiped page back to its radio button, and the resulting check runs
		// onCheckedChanged for the underline and the fragment refresh.
		switch (position) {
		case 0:
			rdogroup.check(R.id.rbtn_1);
			break;
		case 1:
			rdogroup.check(R.id.rbtn_2);
			break;
		case 2:
			rdogroup.check(R.id.rbtn_3);
			break;
		}
	}

	/**
	 * Serves the fixed fragment list built in initialize; its count is three.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(fragments);
		}

	}
}
