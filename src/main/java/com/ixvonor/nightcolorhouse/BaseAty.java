/*
 * Base activity that adds immersive full screen on devices with a navigation bar, plus a
 * private-password lock. onCreate asks the server whether the logged-in user has set a personal
 * password. onStop records the time in seconds when the whole app leaves the foreground. The next
 * onResume opens PrivatePwdAty for verification if a password is set and more than 180 seconds
 * have passed. A resume without such a return refreshes the password status instead.
 */
package com.ixvonor.nightcolorhouse;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.app.BaseActivity;
import com.android.net.JsonUtils;
import com.android.net.OnHttpListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.http.RegisterLog;
import com.ixvonor.nightcolorhouse.mine.setting.PrivatePwdAty;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseAty extends BaseActivity {

	private RegisterLog registerLog;
	private View decorView;
	/**
	 * Epoch seconds: oneTime is when the app went to the background and nextTime is the return;
	 * both are reset to zero once the lock screen has been opened.
	 */
	long oneTime=0,nextTime=0;
	/**
	 * When true, the next successful status reply that finds a password set opens PrivatePwdAty
	 * once and clears this flag.
	 */
	boolean needGet = false;
	/**
	 * Cached server answer; it keeps its last value when a request fails.
	 */
	boolean isSetPersonPassword = false;
	/**
	 * Set in onStop when the app leaves the foreground and consumed by the following onResume.
	 */
	boolean backToForeground = false;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must exist before getPersonPasswordStatus runs, because that method sends its request
		// through it.
		registerLog = new RegisterLog();
		getPersonPasswordStatus();
		// Kept for init, which reapplies the flags on every onStart.
		decorView = getWindow().getDecorView();

	}

	@Override
	protected void onStart() {
		init();
		super.onStart();

	}

	@SuppressLint("NewApi")
	private void init() {
		// The flags passed to setSystemUiVisibility: sticky immersive full screen, navigation hidden.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// 如果是4.4版本以上，支持沉浸式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (checkDeviceHasNavigationBar()){
				decorView.setSystemUiVisibility(uiFlags);
			}
		}
	}

	/**
	 * 检测当前手机是否有虚拟导航
	 * @return
	 */
	public boolean checkDeviceHasNavigationBar() {
		boolean hasNavigationBar = false;
		Resources rs = getResources();
		// The framework boolean resource gives the default answer; an id of zero means the
		// resource was not found, and the result stays false.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			// The hidden SystemProperties.get is reached by reflection and can override the
			// resource: "1" clears the result and "0" sets it. Any other value, or a reflection
			// failure, keeps the resource answer.
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;
	}

	private void getPersonPasswordStatus() {
		if (isLogin()){

			registerLog.isSetPersonPassword(getUserInfo().get("m_id"), new OnHttpListener() {
				@Override
				public void onHttpFailure(Request request, String e) {

				}

				@Override
				public void onHttpSucceed(Response response, String result) {

					String url = response.request().urlString();
					Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(result);

					String code = dataMap.get("code");
					String message = dataMap.get("message");
					// Only code "200" in a reply from the isSetPersonPassword request updates the
					// flag; any other code shows the server message as a toast.
					if (code.equals("200")){
						if (url.contains("isSetPersonPassword")){
							String dataStr = dataMap.get("data");
							Map<String, String> data = JsonUtils.parseJSONObjectToMap(dataStr);

							String person_password = data.get("person_password");
							// A non-empty person_password in data means a password is set, and an
							// empty one means none is set.
							if (person_password.length() > 0){

								isSetPersonPassword = true;
							}else {
								isSetPersonPassword = false;
							}
							if (needGet && isSetPersonPassword) {

								needGet = false;
								Bundle bundle = new Bundle();
								bundle.putBoolean("isVerify", true);
								startActivity(PrivatePwdAty.class,bundle);
							}
						}
					}else {
						showToast(message);
					}



				}
			});
		}else {
			isSetPersonPassword = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Back from the background, the password screen opens only if one is set and more than 180
		// seconds passed, e.g. left at 1000 and back at 1181; either way this return is used up.
		if (backToForeground){
			if (isLogin()){
				nextTime = System.currentTimeMillis() / 1000;
				if (isSetPersonPassword && nextTime - oneTime > 180){
					Log.e("aaaa","into onResume");
					oneTime =0;
					nextTime = 0;
					backToForeground = false;
					Bundle bundle = new Bundle();
					bundle.putBoolean("isVerify", true);
					startActivity(PrivatePwdAty.class,bundle);
				}
				backToForeground = false;
			}else {
				backToForeground = false;
			}

		}else {
			// When the app did not return from the background, for example when moving between its
			// own activities, this only refreshes the cached status.
			getPersonPasswordStatus();
		}


	}



	@Override
	protected void onStop() {
		super.onStop();
		// Runs only when no foreground process of this package remains, so switching between the
		// app's own activities starts no timer.
		if (!isAppOnForeground()){
			Log.e("aaaa","into onStop");
			backToForeground = true;
			oneTime= System.currentTimeMillis() / 1000;
		}


	}

	public String getTime(){
		long time = System.currentTimeMillis() / 1000;
		String str = String.valueOf(time);
		return str;
	}

	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		// Returns a list of application processes that are running on the device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses =
				activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return isOnForeground;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) &&
					appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
}
