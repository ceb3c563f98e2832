/*
 * Splash screen. Two seconds after initialize, the handler opens MainAty with needGet set to
 * whether the user is logged in, then finishes. setEnterAnimation(false) and
 * setExitAnimation(false) are applied first.
 */
package com.ixvonor.nightcolorhouse;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.app.BaseActivity;

/** 启动界面 */
public class LauncherAty extends BaseActivity {

	@Override
	protected int setContentLayoutById() {

		return R.layout.aty_launcher;
	}

	@Override
	protected void initialize() {

		hideTitleBar();
		handler.sendEmptyMessageDelayed(0X288, 2000);
	}

	@Override
	public void startActivity(Intent intent) {

		setEnterAnimation(false);
		super.startActivity(intent);
	}

	@Override
	public void finish() {

		setExitAnimation(false);
		super.finish();
	}

	/**
	 * The message code is not checked, so any message triggers the switch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Intent intent = new Intent(LauncherAty.this, MainAty.class);
			intent.putExtra("needGet",isLogin());
			startActivity(intent);
			finish();
		}

	};
}
