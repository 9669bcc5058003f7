package com.renmelio.gtravel.baseactivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities so that a screen can close itself or every instance of a screen
 * class. Finishing an activity twice is harmless.
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Null, or an activity already held, is ignored, so each activity is listed once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * Takes the activity off the stack and finishes it, unless it is already finishing or being
	 * destroyed by the system (a configuration change must not close the screen).
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (this) {
			activityStack.remove(activity);
		}
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/**
	 * Finishes every live instance of the class.
	 */
	public void finishActivity(Class<?> cls) {
		List<Activity> found = new ArrayList<Activity>();
		synchronized (this) {
			for (Activity a : activityStack) {
				// Only an exact class match counts: subclasses of cls are not finished.
				if (a.getClass().equals(cls)) {
					found.add(a);
				}
			}
		}
		// These are finished after the lock is released and outside the loop over the stack,
		// because finishActivity removes them from activityStack and would break the iteration.
		for (Activity a : found) {
			finishActivity(a);
		}
	}
}
