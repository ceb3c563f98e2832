package com.ixvonor.nightcolorhouse.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Pay;
import com.ixvonor.nightcolorhouse.http.Vip;
import com.ixvonor.nightcolorhouse.mine.order.PayAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen for choosing a VIP plan from a server list and creating an order, which is then handed to
 * the payment screen.
 */
public class BuyVipAty extends BaseAty
{
	@ViewInject(R.id.lv_prices)
	private ListView lv_prices;
	private VipAdapter adapter;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;

	private int type = 0;
	private ArrayList payWays;
	private Vip vip;
	private Pay pay;

	private String vip_id;
	private String addVipOrder;
	private String price;

	private List<Map<String, String>> data;

	protected int setContentLayoutById()
	{
		return R.layout.aty_buy_vip;
	}

	@Override
	protected void initialize()
	{
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);

		vip = new Vip();
		pay = new Pay();

		data = new ArrayList<Map<String, String>>();
		adapter = new VipAdapter();
		lv_prices.setAdapter(adapter);

		payWays = new ArrayList();
		payWays.add("支付宝支付");
		payWays.add("微信支付");
	}

	@OnClick(
	{ R.id.imgv_back, R.id.tv_pay })
	public void onClick(View v)
	{
		String m_id;
		switch (v.getId())
		{
			case R.id.imgv_back:
				this.finish();
				break;
			case R.id.tv_pay:
				// vip_id is null until the plan list has loaded, so tapping pay before then sends
				// a null plan id.
				m_id = this.getUserInfo().get("m_id");
				this.showLoadingDialog(LoadingMode.DIALOG);
				vip.addVipOrder(m_id, vip_id, this);
				break;
		}
	}

	@Override
	protected void onHttpRequest()
	{
		super.onHttpRequest();
		this.showLoadingDialog(LoadingMode.CONTENT);
		vip.vipTypeList(this);
	}

	@Override
	public void onHttpSucceed(Response response, String result)
	{
		super.onHttpSucceed(response, result);
		String url = response.request().urlString();
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);

		String code = json.get("code");
		String message = json.get("message");
		// The response is dispatched by URL substring, so both requests share this callback and a
		// non-200 code only shows the server message.
		if (code.equals("200"))
		{
			if (url.contains("vipTypeList"))
			{
				this.data = JsonUtils.parseJSONArrayToMapList(json.get("data"));
				// the first entry is selected by default
				for (int index = 0; index < ListUtils.getSize(this.data); index++)
				{
					// Selection is kept as a "1"/"0" string in each row map, because getView
					// compares it with equals("1"); every row must carry the key or getView
					// throws.
					this.data.get(index).put("isChecked", index == 0 ? "1" : "0");
				}
				// Assumes the list is not empty: an empty "data" array makes get(0) throw, so
				// vip_id and price always start as the first plan's values.
				vip_id = this.data.get(0).get("vip_id");
				price = this.data.get(0).get("price");
				adapter.notifyDataSetChanged();
			} else if (url.contains("addVipOrder"))
			{
				Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
				Bundle bundle = new Bundle();
				// Type "5" tells PayAty this order is a VIP purchase; the order fields come
				// straight from the addVipOrder response.
				bundle.putString("type", "5");
				bundle.putString("order_id", data.get("order_id"));
				bundle.putString("order_sn", data.get("order_sn"));
				bundle.putString("order_price", data.get("order_price"));
				this.startActivity(PayAty.class, bundle);
			}
		} else
		{
			this.showToast(message);
		}
	}

	public static boolean isBuyVip(Map<String, String> userInfo)
	{
		// Throws if the map has no "is_vip" entry; only the exact string "1" counts as a member.
		return userInfo.get("is_vip").equals("1");
	}

	private class VipAdapter extends BaseAdapter
	{
		private class ViewHolder
		{
			@ViewInject(R.id.linlay_item)
			private LinearLayout linlay_item;
			@ViewInject(R.id.tv_month)
			private TextView tv_month;
			@ViewInject(R.id.tv_price)
			private TextView tv_price;
			@ViewInject(R.id.iv_select)
			private ImageView iv_select;
			@ViewInject(R.id.view_divider)
			private View view_divider;
		}

		@Override
		public int getCount()
		{
			return ListUtils.getSize(data);
		}

		@Override
		public Map<String, String> getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BuyVipAty.this).inflate(R.layout.item_buy_vip, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = data.get(position);
			holder.tv_month.setText(map.get("title"));
			holder.tv_price.setText(map.get("price") + "元");
			// The last row hides its divider.
			holder.view_divider.setVisibility(position == this.getCount() - 1 ? View.GONE : View.VISIBLE);
			holder.iv_select.setImageResource(this.getItem(position).get("isChecked").equals("1") ? R.drawable.ic_fatie_gouxuan : R.drawable.ic_fatie_kongxuan);
			holder.linlay_item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clearing every row before setting the tapped one keeps exactly one plan
					// checked.
					for (int index = 0; index < getCount(); index++)
					{
						data.get(index).put("isChecked", "0");
					}
					data.get(position).put("isChecked", "1");
					Map<String, String> map = data.get(position);
					// The tapped plan's id and price become the ones the next order uses.
					vip_id = map.get("vip_id");
					price = map.get("price");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
