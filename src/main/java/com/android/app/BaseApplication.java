package com.android.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for utilities that take none.
 */
public class BaseApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only when the manifest names this class or a subclass as the application.
		context = getApplicationContext();
	}

	/**
	 * Null until the application has been created.
	 */
	public static Context getContext() {
		return context;
	}
}
