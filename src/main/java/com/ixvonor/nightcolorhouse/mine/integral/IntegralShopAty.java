/*
 * Lists goods that can be bought with points in a grid inside a pull-to-refresh scroll view, with
 * the member's current points shown at the top. Goods come a page at a time from
 * ExchangeGoods.goodsList: refresh sets p to 1, load-more raises it, and onHttpSucceed replaces or
 * extends list. Tapping a grid item opens the goods detail, while a row's exchange button goes
 * straight to order confirmation with that row's data. The header buttons open the points history
 * and the points rules page.
 */
package com.ixvonor.nightcolorhouse.mine.integral;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.good.IntegralGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分商城界面
 */
public class IntegralShopAty extends BaseAty implements AdapterView.OnItemClickListener, PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener{

	/**
	 * Refresh and load-more come from this scroll view, not from the grid.
	 */
	@ViewInject(R.id.psv_body)
	private PtrScrollView psv_body;
	@ViewInject(R.id.mgv_goods)
	private MeasureGridView mgv_goods;
	@ViewInject(R.id.tv_integral)
	private TextView tv_integral;
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;

	private ExchangeGoods exchangeGoods;
	private IntegralShopAdapter integralShopAdapter;
	/**
	 * Page last requested.
	 */
	private int p;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_integral_shop;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		//沉浸菜单栏 必须要加！！！
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		//状态栏字体颜色 必须要加！！！
		StatusBarUtils.setStatusBarFontColor(this, true);

		showLoadingDialog(LoadingMode.CONTENT);
		exchangeGoods = new ExchangeGoods();
		integralShopAdapter = new IntegralShopAdapter();
		psv_body.setOnRefreshListener(this);
		psv_body.setOnLoadMoreListener(this);
		mgv_goods.setAdapter(integralShopAdapter);
		mgv_goods.setOnItemClickListener(this);
		// Points come from the stored user info, read once here and shown in a pink font tag;
		// nothing in this screen reloads them.
		tv_integral.setText(Html.fromHtml("<font color='#F0189D'>" + getUserInfo().get("integral")+ "</font>"));
		p = 1;
		exchangeGoods.goodsList( String.valueOf(p), this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if( code.equals("200") ){
			ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json.get("data"));
			// Page 1 replaces list; an empty later page rolls p back and shows a toast.
			if( p == 1 ){
				list.clear();
			} else {
				if( ListUtils.getSize(dataList) <= 0 ){
					p = p - 1;
					showToast("暂无更多数据");
				}
			}
			list.addAll(dataList);
			integralShopAdapter.notifyDataSetChanged();
			// For page 1 the scroll to top is posted, so it runs after this callback returns and
			// the grid has taken the new data.
			if(p == 1){
				new Handler().post(new Runnable(){
					public void run() {
						psv_body.getScrollView().scrollTo(0,0);
					}
				});
			}
		} else {
			showToast(message);
			// A failed later page undoes the load-more increment.
			if( p > 1 ){
				p = p - 1;
			}
		}
		// Ends the refresh or load-more state on every reply.
		psv_body.onCompletedSucceed();
	}

	@OnClick({R.id.imgv_back,R.id.framlay_record,R.id.framlay_rule})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgv_back://返回按钮点击事件处理
				finish();
				break;
			case R.id.framlay_record://积分记录
				startActivity(ExchangeRecordAty.class, null);
				break;
			case R.id.framlay_rule://积分规则
				Bundle bundle = new Bundle();
				bundle.putString("title", "积分规则");
				// Type "4" is passed to WebViewAty to choose the page it shows, and the title
				// labels that page.
				bundle.putString("type", "4");
				startActivity(WebViewAty.class, bundle);
				break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The detail screen receives the row's id under the key goods_id.
		bundle.putString("goods_id", list.get(position).get("id"));
		startActivity(IntegralGoodDetailAty.class, bundle);
	}

	@Override
	public void onRefresh(PtrLayout ptrLayout) {
		p = 1;
		exchangeGoods.goodsList( String.valueOf(p), this);
	}

	@Override
	public void onLoadMore(PtrLayout ptrLayout) {
		p = p + 1;
		exchangeGoods.goodsList(String.valueOf(p),this);
	}

	/**
	 * Goods rows read by the adapter, by onItemClick and by each exchange button.
	 */
	private List<Map<String, String>> list = new ArrayList<>();

	private class IntegralShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder{
			@ViewInject(R.id.imgv_ico)
			private ImageView imgv_ico;
			@ViewInject(R.id.tv_good_name)
			private TextView tv_good_name;
			@ViewInject(R.id.tv_price)
			private TextView tv_price;
			@ViewInject(R.id.tv_exchange)
			private TextView tv_exchange;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_integral_shop, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> data = getItem(position);
			// An empty logo string skips Picasso, and a failed load shows ic_default.
			if(data.get("goods_logo").length()>0){
				Picasso.with(IntegralShopAty.this).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_ico);
			}
			holder.tv_good_name.setText(data.get("goods_name"));
			// The points value is followed by the unit in grey, rendered from HTML.
			holder.tv_price.setText(Html.fromHtml(data.get("integral") + "<font color='#333333'>积分</font >"));

			// A new listener is set on each bind, so a recycled view always acts on its current
			// row's data.
			holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The order screen receives type 2, the goods id, and the whole row as JSON
					// under info.
					bundle.putInt("type", 2);
					bundle.putString("id", data.get("id"));
					bundle.putString("info", JsonUtils.parseMapToJson(data));
					startActivity(ConfirmOrderAty.class, bundle);
				}
			});
			return convertView;
		}
	}
}
