package com.android.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities; BaseActivity adds itself when created and leaves when destroyed.
 */
public class ActivityManager {

	private static ActivityManager activityManager;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (activityManager == null) {
			activityManager = new ActivityManager();
		}
		return activityManager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void deleteActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every live instance of the class.
	 */
	public void removeActivity(Class<?> cls) {
		// Iterates over a copy because matching entries are removed inside the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Exact class match: instances of subclasses of cls stay alive.
			if (activity.getClass() == cls) {
				activities.remove(activity);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
