/*
 * Collects a withdrawal account, either Alipay or WeChat, and hands it back to WithdrawAty. The
 * radio group toggles isAlipay, the visibility of the name field and the account hint. The confirm
 * button checks the fields the chosen method needs, then returns name and account with RESULT_OK;
 * the caller tells the methods apart by whether name is empty.
 */
package com.ixvonor.nightcolorhouse.mine.minewallet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

public class WithdrawAccountAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.etxt_name)
	private EditText etxt_name;
	@ViewInject(R.id.etxt_account)
	private EditText etxt_account;
	/**
	 * Changed only through onCheckedChanged, and false until a button is checked.
	 */
	private boolean isAlipay;

	@Override
	protected int setContentLayoutById() {
		return R.layout.aty_withdraw_account;
	}

	@Override
	protected void initialize() {
		hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
		StatusBarUtils.setStatusBarFontColor(this, true);
		// The listener is set first, so checking the default button runs onCheckedChanged and sets
		// up isAlipay and the fields.
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton) radioGroup.getChildAt(1)).setChecked(true);// 1支付宝 2微信
	}

	@OnClick({ R.id.imgv_back, R.id.fbtn_sure, R.id.unused_01c0 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.fbtn_sure:
			// trim() means input made only of spaces counts as empty.
			String name = etxt_name.getText().toString().trim();
			String account = etxt_account.getText().toString().trim();
			if (isAlipay) {// 支付宝
				if (name == null || name.length() == 0) {
					showToast("请输入支付宝收款人姓名");
					return;
				} else if (account == null || account.length() == 0) {
					showToast("请输入支付宝账号");
					return;
				}
			} else {
				if (account == null || account.length() == 0) {
					showToast("请输入微信账号");
					return;
				}
			}
			Intent intent = new Intent();
			// name is sent for both methods, and WithdrawAty reads an empty name as WeChat.
			intent.putExtra("name", name);
			intent.putExtra("account", account);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio1:
			isAlipay = true;
			etxt_name.setVisibility(View.VISIBLE);
			etxt_account.setHint("请输入支付宝账号（邮箱/手机）");
			break;
		case R.id.radio2:
			isAlipay = false;
			etxt_name.setVisibility(View.GONE);
			etxt_account.setHint("请输入微信账号");
			break;
		}
	}
}
