/*
 * Submits a request to withdraw coins to an Alipay or WeChat account. The account is picked in
 * WithdrawAccountAty, which is started for a result; onActivityResult stores the method type, name
 * and account and displays them. The confirm button checks the amount against the cached gold
 * balance and that an account was chosen before calling addWithdraw. On success the cached balance
 * is reduced by the amount and the screen closes.
 */
package com.ixvonor.nightcolorhouse.mine.minewallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class WithdrawAty extends BaseAty {
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.etxt_withdraw_number)
	private EditText etxt_withdraw_number;
	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_account)
	private TextView tv_account;
	private Member member;
	/**
	 * Stays empty until an account is returned, then onActivityResult sets it to "1" or "2".
	 */
	private String type = ""; // 提现类型(1支付宝,2微信)
	/**
	 * The amount typed at submit is kept here so the success handler can subtract it from the
	 * cached balance.
	 */
	private String gold = "";
	private String name = "";
	private String withdraw_account = "";

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_withdraw;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		member = new Member();
		iv_icon.setVisibility(View.GONE);
		tv_name.setVisibility(View.GONE);
		tv_account.setText("请选择提现方式");
		etxt_withdraw_number.setHint("请输入提现色币数额，当前可提现" + getUserInfo().get("gold") + "个色币");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A missing or empty name marks WeChat, because WithdrawAccountAty requires a name
			// only for Alipay.
			if (data.getStringExtra("name") == null || data.getStringExtra("name").length() == 0) {// 微信
				type = "2";
				tv_name.setVisibility(View.GONE);
				iv_icon.setVisibility(View.VISIBLE);
				iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tixian_weixin));
			} else {// 支付宝
				type = "1";
				name = data.getStringExtra("name");
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(name);
				iv_icon.setVisibility(View.VISIBLE);
				iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tixian_zhifubao));
			}
			// The account is read for both methods, and it is the field the submit check requires.
			withdraw_account = data.getStringExtra("account");
			tv_account.setText(withdraw_account);
		}
	}

	@OnClick({ R.id.imgv_back, R.id.fbtn_sure, R.id.tv_rule, R.id.linlay_pay_type })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.fbtn_sure:
			gold = etxt_withdraw_number.getText().toString().trim();
			if (gold.length() <= 0) {
				showToast("请输入提现色币数量");
			} else if (Double.parseDouble(gold) > Integer.parseInt(getUserInfo().get("gold"))) {
				showToast("可提现色币数量不足");
				etxt_withdraw_number.setText("");
			} else if (withdraw_account.length() <= 0) {
				showToast("请填写提现账号");
			} else {
				showLoadingDialog(LoadingMode.DIALOG);
				member.addWithdraw(getUserInfo().get("m_id"), type, gold, name, withdraw_account, this);
			}
			break;
		case R.id.tv_rule:// 规则
			Bundle bundle = new Bundle();
			bundle.putString("title", "积分规则");
			bundle.putString("type", "5");
			startActivity(WebViewAty.class, bundle);
			break;
		case R.id.linlay_pay_type:
			// Request code 1. onActivityResult checks only resultCode, so a cancelled pick leaves
			// any earlier account in place.
			startActivityForResult(WithdrawAccountAty.class, null, 1);
			break;
		}
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		super.onHttpSucceed(response, result);
		Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
		String code = json.get("code");
		String message = json.get("message");
		if (code.equals("200")) {
			// addWithdraw is the only request this screen sends, so code "200" means the
			// withdrawal succeeded. The local balance is updated without refetching: a balance of
			// "100" and an amount of "30" store "70".
			getUserInfo().put("gold", String.valueOf(Integer.parseInt(getUserInfo().get("gold")) - Integer.parseInt(gold)));
			showToast(message);
			finish();
		} else {
			showToast(message);
		}
	}
}
