/*
 * Lets the user buy coins with Alipay or WeChat. onResume loads the package list into the adapter,
 * and tapping a row stores its rg_id and price and marks it through index. The confirm button
 * creates a recharge order. onHttpSucceed then routes each reply by its URL: the order id triggers
 * a parameter request for the chosen payType, the returned parameters start the payment SDK, and a
 * final result query shows success or failure and closes the screen. For WeChat, isPay carries the
 * flow across the trip out to the payment app so that onResume can ask for the result.
 */
package com.ixvonor.nightcolorhouse.mine.minewallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.pay.alipay.AliPay;
import com.android.pay.alipay.AliPayListener;
import com.android.pay.wxpay.WxPay;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.image.CircleTransform;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Pay;
import com.ixvonor.nightcolorhouse.http.RechargeGold;
import com.ixvonor.nightcolorhouse.mine.order.OrderDetailsAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargeAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.iv_header)
	private ImageView iv_header;
	@ViewInject(R.id.tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.plv_money_type)
	private PtrListView plv_money_type;
	@ViewInject(R.id.tv_pay_type)
	private TextView tv_pay_type;
	private Dialog dialog;
	private RadioGroup radioGroup;
	/**
	 * Package rows parsed from the list reply, each a string map with keys such as rg_id, money,
	 * good_value and gift. Both the item click handler and the adapter read this one list.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	RechargeAdapter rechargeAdapter;
	private RechargeGold rechargeGold;
	private Pay pay;

	/**
	 * Position of the selected row; -1 leaves every checkbox unchecked until a row is tapped.
	 */
	private int index = -1;
	private int payType = 1;// 1支付宝 2微信
	/**
	 * Stays empty until a row is tapped, and the confirm handler refuses to create an order while
	 * it is empty.
	 */
	private String rg_id = "";
	/**
	 * Sent with every parameter and result request; onHttpSucceed opens order details only when it
	 * equals "4".
	 */
	private String type = "1";
	/**
	 * Set from the add-order reply and reused by the parameter and result requests that follow it.
	 */
	private String order_id;
	private String order_price;
	/**
	 * Set once the WeChat app is launched; onResume clears it before querying, so the result check
	 * runs once per payment.
	 */
	private boolean isPay = false;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_recharge;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);

		Picasso.with(this).load(getUserInfo().get("head_pic")).transform(new CircleTransform(6)).into(iv_header);
		rechargeGold = new RechargeGold();
		pay = new Pay();
		rechargeAdapter = new RechargeAdapter();
		plv_money_type.setAdapter(rechargeAdapter);
		plv_money_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Storing the position and then redrawing makes getView check only the tapped row
				// and uncheck the previous one.
				index = position;
				rechargeAdapter.notifyDataSetChanged();
				rg_id = list.get(position).get("rg_id");
				order_price = list.get(position).get("money");
			}
		});
		tv_balance.setText("余额：" + getUserInfo().get("gold") + "色币");
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoadingDialog(LoadingMode.CONTENT);
		// Reloads the package list on every resume, including the return from a payment app.
		rechargeGold.rechargeGoldList(this);
		if (isPay) {
			isPay = false;
			showLoadingDialog(LoadingMode.DIALOG);
			pay.findPayResult(order_id, type, this);
		}
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		String url = response.request().urlString();
		// Every reply shares one envelope: code "200" means success, and any other code has its
		// message shown as a toast.
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if (code.equals("200")) {
			// Requests are told apart only by a substring of the request URL, so each endpoint
			// path must stay distinct.
			if (url.contains("RechargeGold/rechargeGoldList")) {
				list.clear();
				list.addAll(JsonUtils.parseJSONArrayToMapList(json.get("data")));
				rechargeAdapter.notifyDataSetChanged();
			} else if (url.contains("RechargeGold/addRechargeOrder")) {// 获取充值订单
				// payType picks the parameter request; its default of 1 leads to Alipay even if
				// the method dialog was never opened.
				order_id = JsonUtils.parseJSONObjectToMap(json.get("data")).get("order_id");
				if (payType == 1) {// 支付宝
					showLoadingDialog(LoadingMode.DIALOG);
					pay.getAlipayParam(order_id, type, this);
				} else if (payType == 2) {// 微信
					showLoadingDialog(LoadingMode.DIALOG);
					pay.getWXParam(order_id, type, this);
				}
			} else if (url.contains("Pay/getAlipayParam")) {
				AliPay aliPay = new AliPay(this);
				// pay_string is handed to the SDK unchanged; a successful SDK callback still ends
				// in a server-side result query, and a failure only shows the SDK memo.
				aliPay.sdkPayV2(JsonUtils.parseJSONObjectToMap(json.get("data")).get("pay_string"), true, new AliPayListener() {
					@Override
					public void aliPaySuccess(String resultStatus, String result, String memo) {
						// 向服务器请求具体支付结果
						showLoadingDialog(LoadingMode.DIALOG);
						pay.findPayResult(order_id, type, RechargeAty.this);
					}

					@Override
					public void aliPaying(String resultStatus, String result, String memo) {
					}

					@Override
					public void aliPayFail(String resultStatus, String result, String memo) {
						showToast(memo);
					}
				});
			} else if (url.contains("Pay/getWXParam")) {
				Map<String, String> map = JsonUtils.parseJSONObjectToMap(json.get("data"));
				String appid = map.get("appid");
				String sign = map.get("sign");
				String nonce_str = map.get("nonce_str");
				String packageName = map.get("package");
				String package_value = map.get("package_value");
				String time_stamp = map.get("time_stamp");
				String prepay_id = map.get("prepay_id");
				String mch_id = map.get("mch_id");
				// Unlike Alipay, no callback is passed here, so the outcome is picked up through
				// isPay when the activity resumes.
				WxPay wxPay = new WxPay(this, appid, mch_id, prepay_id, nonce_str, time_stamp, package_value, sign);
				wxPay.pay("夜色屋");
				isPay = true;
			} else if (url.contains("Pay/findPayResult")) {
				// Any status other than "1" is reported as failure, and the screen closes in both
				// cases.
				String status = JsonUtils.parseJSONObjectToMap(json.get("data")).get("status");
				showToast(status.equals("1") ? "支付成功" : "支付失败");
				if (type.equals("4")) {
					Bundle bundle = new Bundle();
					bundle.putString("order_id", order_id);
					startActivity(OrderDetailsAty.class, bundle);
				}
				finish();
			}
		} else {
			showToast(message);
		}
	}

	@OnClick({ R.id.imgv_back, R.id.fbtn_sure, R.id.tv_pay_type })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.fbtn_sure:// 确认购买
			// rg_id is still empty when no row has been tapped, so this blocks ordering without a
			// package.
			if (rg_id.equals("")) {
				showToast("请选择充值色币数量");
				return;
			}
			showLoadingDialog(LoadingMode.DIALOG);
			rechargeGold.addRechargeOrder(getUserInfo().get("m_id"), rg_id, this);
			break;
		case R.id.tv_pay_type:
			showScreenDialog();
			break;
		}
	}

	private void showScreenDialog() {
		// The dialog is built once and kept; later taps only show it again.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog_cover);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_type, null);
			radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
			// The listener is attached before the first button is checked, so that check runs
			// onCheckedChanged and sets payType and the label before show().
			radioGroup.setOnCheckedChangeListener(this);
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);// 1支付宝 2微信
		}
		dialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio1:
			payType = 1;
			tv_pay_type.setText("支付宝");
			break;
		case R.id.radio2:
			payType = 2;
			tv_pay_type.setText("微信");
			break;
		}
		// Picking a method closes the dialog at once.
		dialog.dismiss();
	}

	private class RechargeAdapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its injected ViewHolder in its tag, so view lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_recharge, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind because recycled rows would otherwise keep another row's checked
			// state.
			holder.cbox_cost_money.setChecked(position == index);
			Map<String, String> data = getItem(position);
			holder.tv_recharge_number.setText(data.get("good_value") + "色币");
			// A gift of "0" hides the bonus line; a gift of "10" shows "赠送10色币". GONE is set
			// explicitly so a recycled row never keeps another row's bonus.
			if (!data.get("gift").equals("0")) {
				holder.tv_send_number.setVisibility(View.VISIBLE);
				holder.tv_send_number.setText("赠送" + data.get("gift") + "色币");
			} else {
				holder.tv_send_number.setVisibility(View.GONE);
			}
			holder.cbox_cost_money.setText(data.get("money") + "元");
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.tv_recharge_number)
			private TextView tv_recharge_number;
			@ViewInject(R.id.tv_send_number)
			private TextView tv_send_number;
			@ViewInject(R.id.cbox_cost_money)
			private CheckBox cbox_cost_money;
		}
	}
}
