/*
 * Shows one group-buy item across three swipeable pages (item info, HTML detail, comments), kept
 * in step with a three-button radio group and a sliding underline. The item is fetched through
 * groupBuyInfo using the "g_b_id" intent extra. onHttpSucceed keeps the needed values in fields,
 * hands the raw reply to the first page and builds the share map used by the top-right menu. The
 * other two pages get their data only when their tab is checked, either by a tap or by a swipe
 * that checks the tab. The cart, buy and collect buttons each send a logged-out user to LoginAty
 * first.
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
import android.widget.CheckBox;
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
import com.ixvonor.nightcolorhouse.http.GroupBuy;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.PopWindowUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @des 团购详情
 */
public class GroupBuyGoodDetailAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.rdogroup)
	private RadioGroup rdogroup;
	@ViewInject(R.id.rbtn_01)
	private RadioButton rbtn_01;
	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;
	@ViewInject(R.id.view_underline)
	private View view_underline;
	@ViewInject(R.id.iv_menu)
	private ImageView iv_menu;// 菜单项
	@ViewInject(R.id.cbx_collection)
	private CheckBox cbx_collection;// 收藏
	@ViewInject(R.id.tv_cart_num)
	private TextView tv_cart_num;// 购物车数量

	/**
	 * Pages in ViewPager order. Indexes 0, 1 and 2 must match rbtn_01, rbtn_02 and rbtn_03,
	 * because onCheckedChanged and onPageSelected both map tabs to pages by these numbers.
	 */
	private List<BaseFragment> fragments;
	private GroupBuyGoodFgt goodFgt;
	private GroupBuyGoodDetailFgt goodDetailPicFgt;
	private GroupBuyGoodCommentFgt goodCommentFgt;
	/**
	 * Raw JSON of the last successful groupBuyInfo reply, sent again to the first page each time
	 * rbtn_01 is checked; it is null until that reply arrives.
	 */
	private String result;
	private String goods_id, goods_name, act_price, goods_detail;// 商品ID【收藏】
	private List<Map<String, String>> goods_gallery;// 轮播图
	private Member member;
	private Map<String, String> shareInfo;
	private String g_b_id;
	private String collection_id;
	private GroupBuy groupBuy;
	private String service_account, service_head_pic;
	/**
	 * Stays false until the first onResume has run, so only later resumes reload the item.
	 */
	private boolean isOnResume;

	@Override
	protected int setTitleViewById() {
		return R.id.linlay_title;
	}

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_group_buy_good_detail;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		groupBuy = new GroupBuy();
		member = new Member();
		fragments = new ArrayList<BaseFragment>();
		shareInfo = new HashMap<String, String>();
		goodFgt = new GroupBuyGoodFgt();
		goodDetailPicFgt = new GroupBuyGoodDetailFgt();
		goodCommentFgt = new GroupBuyGoodCommentFgt();
		fragments.add(goodFgt);
		fragments.add(goodDetailPicFgt);
		fragments.add(goodCommentFgt);
		view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		view_pager.addOnPageChangeListener(this);
		view_pager.setCurrentItem(0);
		view_underline.setX(rbtn_01.getX() + rbtn_01.getWidth());
		// 1. 设置状态栏为透明；2. 设置字体颜色
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		rdogroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After creation, the first page is asked to make its request 200 ms later; the message
		// number is never read.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				goodFgt.onHttpRequest();
			}
		};
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, which follows onCreate. Each later return to this screen
		// fetches the item again, including its cart count.
		if (isOnResume) {
			g_b_id = getIntent().getStringExtra("g_b_id");
			showLoadingDialog(LoadingMode.CONTENT);
			groupBuy.groupBuyInfo(g_b_id, getUserInfo().get("m_id"), this);
		}
		isOnResume = true;
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
		g_b_id = getIntent().getStringExtra("g_b_id");
		showLoadingDialog(LoadingMode.CONTENT);
		groupBuy.groupBuyInfo(g_b_id, getUserInfo().get("m_id"), this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		String url = response.request().urlString();
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		// Any other code only shows the server message. A 200 reply whose URL lacks groupBuyInfo,
		// such as one from addCollect or deleteCollect, changes nothing, so the collect checkbox
		// keeps its toggled state.
		if (code.equals("200")) {
			Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
			if (url.contains("groupBuyInfo")) {
				this.result = result;
				goods_id = data.get("goods_id");
				goodFgt.onTransmitParameter(result);// 商品信息
				goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
				// The service account and picture are saved through BaseEaseUI under the display
				// name shown, and service_account is later passed to the top-right menu.
				service_account = data.get("service_account");// 在线客服
				service_head_pic = data.get("service_head_pic");
				BaseEaseUI.saveEMUserInfo(this, service_account, service_head_pic, "在线客服");
				// Badge rules: a missing cart_num hides the badge and keeps its old text; "" or
				// "0" hides it but still sets the text; any other value, for example "3", shows
				// the badge reading "3".
				if (data.get("cart_num") == null) {
					tv_cart_num.setVisibility(View.INVISIBLE);
				} else {
					if (data.get("cart_num").length() == 0 || data.get("cart_num").equals("0")) {
						tv_cart_num.setVisibility(View.INVISIBLE);
					} else {
						tv_cart_num.setVisibility(View.VISIBLE);
					}
					tv_cart_num.setText(data.get("cart_num"));// 购物车数量
				}
				goods_name = data.get("goods_name");
				act_price = data.get("act_price");
				goods_detail = data.get("goods_detail");
				// The keys title, content, pic and url are what the top-right menu receives for
				// sharing.
				shareInfo.put("title", data.get("goods_name"));
				shareInfo.put("content", data.get("goods_brief"));
				goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
				// The first image, if any, is used as the share picture and, in btn_buy, as the
				// order logo.
				shareInfo.put("pic", goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"));
				shareInfo.put("url", data.get("share_url"));
			}
		} else {
			showToast(message);
		}
	}

	@OnClick( { R.id.imgv_back, R.id.framlay_cart, R.id.iv_menu, R.id.btn_buy, R.id.cbx_collection })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:// 返回
			finish();
			break;
		case R.id.framlay_cart:// 购物车
			if (!isLogin()) {// 未登录
				startActivity(LoginAty.class, null);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("isShowTitle", "0");
			startActivity(CartAty.class, bundle);
			break;
		case R.id.iv_menu:// 菜单项【客服、分享】
			PopWindowUtils.showPopWindowGoodTopRightMenu(this, iv_menu, service_account, shareInfo);
			break;
		case R.id.btn_buy:// 购买
			if (!isLogin()) {// 未登录
				startActivity(LoginAty.class, null);
				return;
			}
			// A group buy is ordered one unit at a time: cart_num is fixed at "1", and act_price
			// is sent both as the unit price and as the order price.
			Map<String, String> info = new HashMap<String, String>();
			info.put("goods_logo", goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"));
			info.put("goods_name", goods_name);
			info.put("cart_num", "1");
			info.put("goods_price", act_price);
			bundle = new Bundle();
			// 3：团购
			bundle.putInt("type", 3);
			bundle.putString("g_b_id", g_b_id);
			bundle.putString("price", act_price);
			bundle.putString("info", JsonUtils.parseMapToJson(info));
			startActivity(ConfirmOrderAty.class, bundle);
			break;
		case R.id.cbx_collection:
			if (!isLogin()) {
				startActivity(LoginAty.class, null);
				return;
			}
			showLoadingDialog(LoadingMode.DIALOG);
			// The checkbox has already toggled by the time the click arrives, so checked means add
			// to collection and unchecked means remove; goods_id comes from the last groupBuyInfo
			// reply.
			if (cbx_collection.isChecked()) {
				member.addCollect(getUserInfo().get("m_id"), goods_id, this);
			} else {
				member.deleteCollect(getUserInfo().get("m_id"), goods_id, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The underline offset is the tab index times rbtn_01's width; with a 240 px button,
		// rbtn_03 gives 480.
		int translateX = 0;
		int off = rbtn_01.getWidth();
		switch (checkedId) {
		case R.id.rbtn_01:
			translateX = 0;
			view_pager.setCurrentItem(0);
			// Each page is given its data at the moment its tab is checked. Before the item reply
			// arrives these values are still null.
			goodFgt.onTransmitParameter(result);
			break;
		case R.id.rbtn_02:
			translateX = off;
			view_pager.setCurrentItem(1);
			goodDetailPicFgt.onTransmitParameter(goods_detail);// 商品详情
			break;
		case R.id.rbtn_03:
			translateX = off * 2;
			view_pager.setCurrentItem(2);
			goodCommentFgt.onTransmitParameter(goods_id);// 商品评论
			break;
		default:
			break;
		}
		AnimationUtils.startTranslate(view_underline, translateX);
	}

	private class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initialize, not new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(fragments);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// A swipe checks the matching tab, which runs onCheckedChanged to move the underline and
		// pass data. The setCurrentItem call there targets the page already shown, so
		// onPageSelected does not fire again.
		switch (position) {
		case 0:
			rdogroup.check(R.id.rbtn_01);
			break;
		case 1:
			rdogroup.check(R.id.rbtn_02);
			break;
		case 2:
			rdogroup.check(R.id.rbtn_03);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
