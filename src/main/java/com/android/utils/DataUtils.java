package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.net.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store of the app in one SharedPreferences file. It also keeps the logged-in user's
 * info, which is cached in memory so that every screen reads and changes the same map.
 */
public class DataUtils {

	private static final String NAME = "android_data";
	private static final String KEY_INFO = "userInfo";
	private static Map<String, String> info;
	/**
	 * The application the cached info was read for; another one (a new process or test) rereads it.
	 */
	private static Context infoContext;

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public void setBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public void setString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns the cached, mutable user info; changes to it are not written back until setInfo.
	 */
	public Map<String, String> getInfo(Context context) {
		Context application = context.getApplicationContext();
		// Compared by identity with the application context, so any context of the same
		// application shares the cache.
		if (info == null || infoContext != application) {
			// A missing or unreadable stored value gives an empty map, never null.
			info = JsonUtils.parseJSONObjectToMap(getString(context, KEY_INFO, ""));
			infoContext = application;
		}
		return info;
	}

	/**
	 * Replaces the user info with a copy of the given map and stores it.
	 */
	public void setInfo(Context context, Map<String, String> userInfo) {
		// Copied so later changes to the caller's map do not reach the cache; userInfo must not be
		// null.
		info = new HashMap<String, String>(userInfo);
		infoContext = context.getApplicationContext();
		setString(context, KEY_INFO, JsonUtils.parseMapToJson(info));
	}
}
