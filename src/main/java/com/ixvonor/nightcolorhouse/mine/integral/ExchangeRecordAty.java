/*
 * Shows the member's points history as a paged list fetched through ExchangeGoods.integralLog.
 * initialize shows a loading view and requests page 1; pull-to-refresh resets p to 1 and load-more
 * raises it. Every reply comes to onHttpSucceed, which replaces or extends list and refreshes the
 * adapter. The adapter reads each row's type to label the row and to sign its points.
 */
package com.ixvonor.nightcolorhouse.mine.integral;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分变动记录界面
 */
public class ExchangeRecordAty extends BaseAty implements PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener{

	@ViewInject(R.id.plv_record)
	private PtrListView plv_record;
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;

	private ExchangeGoods exchangeGoods;
	private ExchangeRecordAdapter exchangeRecordAdapter;
	/**
	 * Page last requested, kept in step with what list holds.
	 */
	private int p;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_exchange_record;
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

		plv_record.setOnRefreshListener(this);
		plv_record.setOnLoadMoreListener(this);
		exchangeRecordAdapter = new ExchangeRecordAdapter();
		plv_record.setAdapter(exchangeRecordAdapter);
		p = 1;
		exchangeGoods.integralLog(getUserInfo().get("m_id"), String.valueOf(p), this);
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if( code.equals("200") ){
			ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json.get("data"));
			// Page 1 replaces list; an empty later page rolls p back so the same page is asked for
			// next time.
			if( p == 1 ){
				list.clear();
			} else {
				if( ListUtils.getSize(dataList) <= 0 ){
					p = p - 1;
					showToast("暂无更多数据");
				}
			}
			list.addAll(dataList);
			exchangeRecordAdapter.notifyDataSetChanged();
		} else {
			showToast(message);
			// A failed later page undoes the load-more increment, while page 1 is never lowered.
			if( p > 1 ){
				p = p - 1;
			}
		}
		// Ends the refresh or load-more state on every reply.
		plv_record.onCompletedSucceed();
	}

	@OnClick({R.id.imgv_back})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgv_back://返回按钮点击事件处理
				finish();
				break;
		}
	}

	@Override
	public void onRefresh(PtrLayout ptrLayout) {
		p = 1;
		exchangeGoods.integralLog(getUserInfo().get("m_id"), String.valueOf(p), this);
	}

	@Override
	public void onLoadMore(PtrLayout ptrLayout) {
		p = p + 1;
		exchangeGoods.integralLog(getUserInfo().get("m_id"), String.valueOf(p),this);
	}



	/**
	 * History rows as string maps, each read by key in getView.
	 */
	private List<Map<String, String>> list = new ArrayList<>();

	private class ExchangeRecordAdapter extends BaseAdapter {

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

		private class ViewHolder {
			@ViewInject(R.id.tv_date)
			private TextView tv_date;
			@ViewInject(R.id.tv_goods_name)
			private TextView tv_goods_name;
			@ViewInject(R.id.tv_state)
			private TextView tv_state;
			@ViewInject(R.id.tv_title)
			private TextView tv_title;
			@ViewInject(R.id.tv_integral)
			private TextView tv_integral;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_exchange_record, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> data = getItem(position);

			// Type "1" is labelled sign-in, "2" exchange and "3" points given for spending; any
			// other value gets the error label.
			holder.tv_title.setText(data.get("type").equals("1")?"签到":data.get("type").equals("2")?"兑换":data.get("type").equals("3")?"消费增送":"状态错误");
			holder.tv_goods_name.setText(data.get("title"));
			// Only exchange rows show tv_state; INVISIBLE rather than GONE keeps its space in the
			// row.
			holder.tv_state.setVisibility( data.get("type").equals("2") ?View.VISIBLE:View.INVISIBLE );
			// Exchanges spend points and get a minus sign, all other types a plus: type "2" with
			// integral "50" shows "-50", while type "1" shows "+50".
			holder.tv_integral.setText( (data.get("type").equals("2")?"-":"+") + data.get("integral") );
			holder.tv_date.setText( DateUtils.showDateY_M_d(data.get("create_time")) );
			return convertView;
		}
	}
}
