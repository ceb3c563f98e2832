/*
 * Shows the discount packages offered for one product, fetched with the product id from the
 * launching intent and the user's m_id. The first load runs in onHttpRequest behind a loading
 * dialog, and later loads come from pull-to-refresh and from each onResume after the first. Every
 * reply goes to onHttpSucceed, which updates the cart badge and replaces package_list, the shared
 * list the outer adapter reads. Each package row builds two child adapters over the same parsed
 * goods list: an image list and an expandable detail list. The row's add-to-cart button opens
 * order confirmation with the package id, package price and a summary of each item.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountCombinationAty extends BaseAty {
	@ViewInject(R.id.ptr_lv)
	private PtrListView ptr_lv;
	@ViewInject(R.id.tv_cart_num)
	private TextView tv_cart_num;
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	/**
	 * False until the first onResume, so that call sends no request. Every later resume, such as
	 * returning from the cart or order screen, reloads the packages so the badge and list are
	 * current.
	 */
	private boolean isOnResume;
	private String goods_id;
	/**
	 * Replaced whole on each successful packageList reply and null before the first one. The outer
	 * adapter counts it through ListUtils.getSize and reads rows from it by position.
	 */
	private List<Map<String,String>> package_list;
	private Index index;
	private DiscountCombinationAdapter discountCombinationAdapter;
	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_discount_combination;
	}
	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		index = new Index();
		// Read once here; every later request sends this same goods_id.
		goods_id = getIntent().getStringExtra("goods_id");
		discountCombinationAdapter = new DiscountCombinationAdapter();
		ptr_lv.setAdapter(discountCombinationAdapter);
		// Pull-to-refresh resends the same request, and onHttpSucceed ends the refresh by calling
		// onCompletedSucceed.
		ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PtrLayout ptrLayout) {
				index.packageList(goods_id, getUserInfo().get("m_id"), DiscountCombinationAty.this);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isOnResume) {
			index.packageList(goods_id, getUserInfo().get("m_id"), this);
		}
		isOnResume =true;
	}

	@Override
	protected void onHttpRequest() {
		super.onHttpRequest();
		showLoadingDialog(LoadingMode.DIALOG);
		index.packageList(goods_id, getUserInfo().get("m_id"), this);
	}
	@Override
	public void onHttpSucceed(Response response, String value) {
		super.onHttpSucceed(response, value);
		// Replies are told apart by request URL: only one containing "packageList" updates the
		// screen. onCompletedSucceed below runs for every reply, including error codes.
		String url = response.request().urlString();
		Map<String, String> container = JsonUtils.parseJSONObjectToMap(value);
		String code = container.get("code");
		String message = container.get("message");
		// The code is compared as text. Any code other than "200" shows the server's message as a
		// toast and leaves the badge and list as they were.
		if (code.equals("200")) {
			if(url.contains("packageList")) {
				Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(container.get("data"));
				// A missing cart_num hides the badge. An empty value or "0" also hides it, but
				// that text is still written to the view; any other count shows it.
				if(dataMap.get("cart_num") == null) {
					tv_cart_num.setVisibility(View.INVISIBLE);
				}else {
					if(dataMap.get("cart_num").length() == 0 || dataMap.get("cart_num").equals("0")) {
						tv_cart_num.setVisibility(View.INVISIBLE);
					}else {
						tv_cart_num.setVisibility(View.VISIBLE);
					}
					tv_cart_num.setText(dataMap.get("cart_num"));
				}
				// The package list is swapped and then notified, so every package row is rebound
				// from the new data.
				package_list = JsonUtils.parseJSONArrayToMapList(dataMap.get("package_list"));
				discountCombinationAdapter.notifyDataSetChanged();
			}
		} else {
			showToast(message);
		}
		ptr_lv.onCompletedSucceed();
	}
	/**
	 * Bound by annotation to the back image and the cart frame. The cart needs a login, and a user
	 * who is not logged in goes to the login screen instead. The cart screen is opened with
	 * "isShowTitle" set to "0".
	 */
	@OnClick({R.id.imgv_back,R.id.framlay_cart})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.framlay_cart:
			if(!isLogin()) {
				startActivity(LoginAty.class, null);
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("isShowTitle", "0");
				startActivity(CartAty.class, bundle);
			}
			break;
		}
	}
	
	/*******************************outside adapter***************************************/
	private class DiscountCombinationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(package_list);
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			// Final because the listeners created below capture it. A recycled row reuses the
			// holder kept in its tag, so injection happens only once per inflated view.
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(DiscountCombinationAty.this).inflate(
						R.layout.item_discount_combination_grid_list, viewgroup,
						false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each of name, price and saving is written to both a main view and its _copy twin.
			// For example, reduce_price "20" shows as "立省¥20" in both saving views.
			Map<String,String> map = package_list.get(position);
			holder.tv_good_name.setText(map.get("pack_name"));
			holder.tv_good_name_copy.setText(map.get("pack_name"));
			holder.tv_combination_price.setText(map.get("pack_price"));
			holder.tv_combination_price_copy.setText(map.get("pack_price"));
			holder.tv_remain_price.setText("立省¥"+map.get("reduce_price"));
			holder.tv_remain_price_copy.setText("立省¥"+map.get("reduce_price"));
			// Parsed from the package's "goods" JSON text. This one list instance is shared by
			// both child adapters and the add-to-cart handler.
			final List<Map<String, String>> goods = JsonUtils.parseJSONArrayToMapList(package_list.get(position).get("goods"));
			// New child adapters are built on every bind, so a recycled row always shows the goods
			// of the package at this position.
			DiscountCombinationGridAdapter discountCombinationGridAdapter = new DiscountCombinationGridAdapter();
			holder.llv_grid.setAdapter(discountCombinationGridAdapter);
			discountCombinationGridAdapter.refresh(goods);
			
			final DiscountCombinationListAdapter discountCombinationListAdapter = new DiscountCombinationListAdapter();
			holder.llv_list.setAdapter(discountCombinationListAdapter);
			discountCombinationListAdapter.refresh(goods);
			
			// Each bind resets the row to collapsed, with the main switch checked and the detail
			// list gone, before this bind's listeners are attached.
			holder.cbx_swith.setChecked(true);
			holder.linlay_list.setVisibility(View.GONE);
			// When checked, the detail list is hidden. When unchecked, it is shown and refreshed
			// with this package's goods. In both cases the copy switch is then set to unchecked.
			holder.cbx_swith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					holder.linlay_list.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					if(!isChecked) {
						discountCombinationListAdapter.refresh(goods);
					}
					holder.cbx_swith_copy.setChecked(false);
				}
			});
			// Shows or hides the detail list by the copy switch's own state, then forces the main
			// switch checked. That runs the main listener only when the main switch was unchecked.
			holder.cbx_swith_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					holder.linlay_list.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					holder.cbx_swith.setChecked(true);
				}
			});
			// Builds one summary map per good, with cart_num fixed at "1" and goods_price taken
			// from original_price. For example, a package of three goods sends a JSON array of
			// three entries. The confirmation screen also gets the package price and pack_id, both
			// read from package_list at click time.
			holder.btn_add_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isLogin()) {
						startActivity(LoginAty.class, null);
					}else {
						String pack_id = package_list.get(position).get("pack_id");
						if(!isLogin()) {
							startActivity(LoginAty.class, null);
						}
						List<Map<String, String>> goods_info_list = new ArrayList<Map<String,String>>();
						for (int i = 0; i < ListUtils.getSize(goods); i++) {
							Map<String, String> info = new HashMap<String, String>();
							Map<String, String> map = goods.get(i);
							info.put("goods_logo", map.get("goods_logo"));
							info.put("goods_name", map.get("goods_name"));
							info.put("cart_num", "1");
							info.put("goods_price",map.get("original_price"));
							goods_info_list.add(info);
						}
						Bundle bundle = new Bundle();
						bundle.putString("pack_id", pack_id);
						bundle.putInt("type", 4);
						String pack_price = package_list.get(position).get("pack_price");
						bundle.putString("price", pack_price);
						String infoStr =  JsonUtils.parseMapListToJson(goods_info_list);
						bundle.putString("info", infoStr);
						Log.i("RRL","pack_price:"+pack_price+"pack_id:"+pack_id+",info:"+infoStr);
						startActivity(ConfirmOrderAty.class, bundle);
					}
				}
			});
			return view;
		}
		
		/**
		 * Each field is filled by ViewUtils.inject from the row layout, matched by the id in its
		 * annotation.
		 */
		private class ViewHolder {
			@ViewInject(R.id.tv_good_name)
			private TextView tv_good_name; 
			@ViewInject(R.id.tv_good_name_copy)
			private TextView tv_good_name_copy; 
			@ViewInject(R.id.tv_combination_price)
			private TextView tv_combination_price; 
			@ViewInject(R.id.tv_combination_price_copy)
			private TextView tv_combination_price_copy; 
			@ViewInject(R.id.tv_remain_price)
			private TextView tv_remain_price; 
			@ViewInject(R.id.tv_remain_price_copy)
			private TextView tv_remain_price_copy; 
			@ViewInject(R.id.llv_grid)
			private LinearListView llv_grid; 
			@ViewInject(R.id.llv_list)
			private LinearListView llv_list; 
			@ViewInject(R.id.cbx_swith)
			private CheckBox cbx_swith; 
			@ViewInject(R.id.cbx_swith_copy)
			private CheckBox cbx_swith_copy; 
			@ViewInject(R.id.linlay_list)
			private LinearLayout linlay_list; 
			@ViewInject(R.id.btn_add_cart)
			private FButton btn_add_cart; 
		}
	}
	
	/*******************************outside adapter***************************************/
	
	/*******************************children adapter*************************************/
	private class DiscountCombinationGridAdapter extends BaseAdapter {
		/**
		 * Set only through refresh, which also notifies, so the list redraws right after the goods
		 * change.
		 */
		private List<Map<String,String>> goods;
		
		public void refresh(List<Map<String,String>> goods) {
			this.goods = goods;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(goods);
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(DiscountCombinationAty.this).inflate(
						R.layout.item_discount_combination, viewgroup,
						false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// iv_add shows on every item except the last. With three goods, positions 0 and 1 show
			// it and position 2 hides it.
			holder.iv_add.setVisibility(position == (getCount()-1) ? View.GONE : View.VISIBLE);
			// Picasso loads goods_logo into the image and shows ic_default if the load fails.
			Picasso.with(DiscountCombinationAty.this).load(goods.get(position).get("goods_logo")).error(R.drawable.ic_default).into(holder.iv_img);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("RRL","position:"+position);
				}
			});
			return view;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.iv_img)
			private ImageView iv_img; 
			@ViewInject(R.id.iv_add)
			private ImageView iv_add; 
		}
	}
	
	private class DiscountCombinationListAdapter extends BaseAdapter {
		/**
		 * The same list the image adapter holds. The main switch's listener passes it again
		 * through refresh when the details open.
		 */
		private List<Map<String,String>> goods;
		
		public void refresh(List<Map<String,String>> goods) {
			this.goods = goods;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return ListUtils.getSize(goods);
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(DiscountCombinationAty.this).inflate(
						R.layout.item_discount_combination_bottom, viewgroup,
						false);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String,String> map = goods.get(position);
			Picasso.with(DiscountCombinationAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
			holder.tv_good_name.setText(map.get("goods_name"));
			// Prefixes the original price, so original_price "99" reads "原价：¥99".
			holder.tv_price.setText("原价：¥"+map.get("original_price"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("RRL","position:"+position);
				}
			});
			return view;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.imgv_left)
			private ImageView imgv_left; 
			@ViewInject(R.id.tv_good_name)
			private TextView tv_good_name; 
			@ViewInject(R.id.tv_price)
			private TextView tv_price; 
		}
	}
	
	/*******************************children adapter*************************************/
}
