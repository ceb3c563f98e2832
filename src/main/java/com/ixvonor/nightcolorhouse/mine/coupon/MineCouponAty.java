/*
 * Shows the member's coupons in three tabs (available, used, expired), loads them a page at a time
 * through Member.couponList, and, when opened with an order price, hands a chosen coupon back to
 * the caller as the activity result. The radio group drives the shared state: index picks the tab,
 * select_type picks the server filter, and each tab change resets p to page 1 and requests again.
 * Replies to both the list request and the delete request land in onHttpSucceed, which tells them
 * apart by URL and fills list, which both the adapter and the item click handler read.
 */
package com.ixvonor.nightcolorhouse.mine.coupon;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠卷列表界面
 */
public class MineCouponAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener{

	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.view_underline)
	private View view_underline;
	@ViewInject(R.id.plv_coupon)
	private PtrListView plv_coupon;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.tv_delete)
	private TextView tv_delete;
	private int itemWidth;

	/**
	 * Lets the first onResume pass without a request, because the first page already comes from
	 * the tab check at the end of initialize.
	 */
	private boolean isFirst = true;

	/**
	 * Selected tab: 0 available, 1 used, 2 expired. It also picks the row background, and only 0
	 * allows picking a coupon.
	 */
	private int  index = 0;

	private Member member;
	CouponAdapter couponAdapter;
	/**
	 * Server filter for the selected tab: "2" for available, "1" for used, "3" for expired.
	 */
	private String select_type;
	/**
	 * Page last requested. It is 1 on every fresh load, raised by load-more, and lowered again
	 * when a later page comes back empty.
	 */
	private int p;

	private double price;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_mine_coupon;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		//沉浸菜单栏 必须要加！！！
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		//状态栏字体颜色 必须要加！！！
		StatusBarUtils.setStatusBarFontColor(this, true);

		// A price of -1 means no order amount was passed in; the item click handler then never
		// returns a coupon, so the list is view-only. Only the available tab returns one.
		price = getIntent().getDoubleExtra("price", -1);
		member = new Member();

		// One tab's width, a third of the screen; for example, a screen 1080 px wide gives 360.
		itemWidth = ScreenUtils.getScreenWidth() * 1/3;
		Log.e("aaa", "itemWidth = "+ itemWidth);
		// The underline sits at the bottom of its frame, one tab wide and 2 dp high, and
		// startTranslate later slides it sideways.
		view_underline.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(2), Gravity.BOTTOM));

		radioGroup.setOnCheckedChangeListener(this);
		couponAdapter = new CouponAdapter();
		plv_coupon.setOnRefreshListener(this);
		plv_coupon.setOnLoadMoreListener(this);
		
		plv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 点击后设置优惠卷 退回上一界面
				 */
				if( price != -1 && index == 0){//可用
					// The condition is a minimum amount parsed as a number; with price 100,
					// condition "80" returns the coupon and condition "150" does nothing, so the
					// page stays open.
					if( price >= Double.parseDouble(list.get(position).get("condition")) ){//可用
						Intent info = new Intent();
						info.putExtra("coupon_id", list.get(position).get("id"));
						info.putExtra("coupon_value", Double.parseDouble(list.get(position).get("value")));
						info.putExtra("limit", list.get(position).get("condition"));
						// The caller receives the coupon id, its value as a double and the
						// condition as a string.
						MineCouponAty.this.setResult(Activity.RESULT_OK, info);
						finish();
					}
				}
			}
		});
		plv_coupon.setAdapter(couponAdapter);
		// Once the list is wired up, checking the first tab fires onCheckedChanged, which requests
		// page 1 of available coupons.
		plv_coupon.setEmptyView(tv_empty);

		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 首次进入不刷新，再次回到本界面时刷新列表
		 */
		if( isFirst ){
			isFirst = false;
		}else{
			// Later resumes reload page 1 of the current tab with the select_type it already
			// holds.
			showLoadingDialog(LoadingMode.DIALOG);
			p = 1;
			member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "1", select_type, this);
		}
	}

	@OnClick({R.id.imgv_back, R.id.tv_delete})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgv_back://返回按钮点击事件处理
				finish();
				break;
			case R.id.tv_delete://清空已使用和过期优惠卷
				// The button shows only on the used and expired tabs; the server deletes both kinds.
				showLoadingDialog(LoadingMode.DIALOG);
				// The reply comes back to onHttpSucceed, which then reloads page 1 of the current
				// tab.
				member.deleteEndCoupon(getUserInfo().get("m_id"), "1", this);
				break;
		}
	}

	/**
	 * Slides the view horizontally from its current x to endx over 300 ms by setting translationX
	 * on each animation frame.
	 */
	private void startTranslate(final View view, float endx){
		float startx = view.getX();
		ValueAnimator animator = ValueAnimator.ofFloat(startx,endx);
		animator.setTarget(view);
		animator.setDuration(300).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (float) animation.getAnimatedValue();
				view.setTranslationX(f);
			}
		});
		animator.start();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		index = 0;
		// Scrolls back to the top so the new tab does not open at the old list's position.
		plv_coupon.getListView().smoothScrollToPosition(0);
		switch (checkedId) {
			case R.id.radio1://可用
				index = 0;
				select_type = "2";
				tv_delete.setVisibility(View.GONE);
				break;
			case R.id.radio2://已使用
				index = 1;
				select_type = "1";
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setText("清除已使用优惠券");
				break;
			case R.id.radio3://已过期
				index = 2;
				select_type = "3";
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setText("清除过期优惠券");
				break;
		}
		// For example, with itemWidth 360 the expired tab (index 2) moves the underline to x =
		// 720.
		startTranslate(view_underline, index * itemWidth);

		showLoadingDialog(LoadingMode.DIALOG);
		// A tab change always starts again from page 1; when the reply arrives, list is cleared
		// before the rows are added.
		p = 1;
		member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "1", select_type, this);
	}

	@Override
	public void onRefresh(PtrLayout ptrLayout) {
		p = 1;
		member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "1", select_type, this);
	}

	@Override
	public void onLoadMore(PtrLayout ptrLayout) {
		// p is raised before the request; if the page comes back empty, onHttpSucceed lowers it
		// again so the next load-more asks for the same page.
		p = p+1;
		member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "1", select_type,this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		// List and delete replies share this callback, so the request URL decides which kind of
		// reply this is.
		String url = response.request().urlString();
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if( code.equals("200") ){
			if(url.contains("/couponList")){
				ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList( json.get("data") );
				// Page 1 replaces the list and later pages append; an empty later page rolls p
				// back, so an empty page 3 returns p to 2.
				if( p == 1 ){
					list.clear();
				} else {
					if( ListUtils.getSize(dataList) <= 0 ){
						p = p - 1;
						showToast("暂无更多数据");
					}
				}
				list.addAll( dataList );
				couponAdapter.notifyDataSetChanged();
			}else if(url.contains("/deleteEndCoupon")){
				showToast(message);
				p = 1;
				// After deleting, page 1 of the current tab is requested again so the removed
				// coupons leave the list.
				member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "1", select_type, this);
			}
		} else {
			showToast(message);
		}
		// Ends the refresh or load-more state for every reply, whether it succeeded or not.
		plv_coupon.onCompletedSucceed();
	}

	/**
	 * Rows of the current tab as string maps, read by the adapter and, by position, by the item
	 * click handler.
	 */
	List<Map<String, String>> list = new ArrayList<>();

	private class CouponAdapter extends BaseAdapter {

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
			@ViewInject(R.id.tv_type)
			private TextView tv_type;
			@ViewInject(R.id.tv_reduce_money)
			private TextView tv_reduce_money;
			@ViewInject(R.id.tv_limit)
			private TextView tv_limit;
			@ViewInject(R.id.tv_date)
			private TextView tv_date;
			@ViewInject(R.id.linlay_coupon)
			private LinearLayout linlay_coupon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_coupon, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> data = getItem(position);
			// Available coupons get one background; used and expired coupons share another.
			if( index == 0 ){
				holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_youhuiquan_you);
			}else if( index == 1 ){
				holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_youhuiquan_wu);
			}else if( index == 2 ){
				holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_youhuiquan_wu);
			}

			holder.tv_reduce_money.setText(data.get("value"));
			holder.tv_limit.setText(data.get("title"));
			// Validity line: start and end dates formatted by DateUtils and joined by a dash.
			holder.tv_date.setText("·有效期" + DateUtils.showDateY_M_d(data.get("start_time"))+"-"+ DateUtils.showDateY_M_d(data.get("end_time")));
			return convertView;
		}
	}
}
