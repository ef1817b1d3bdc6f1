/*
 * Keeps one process-wide stack of activities so that the newest one, a given one, or all of them
 * can be finished. getAppManager creates the shared instance lazily under the class lock.
 */
package com.bradevio.wby.activity;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * One per process: keeps the activities added to it, so they can be closed one by one or all
 * together.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ExitApplication getAppManager() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes and forgets the activity added last. */
	public void finishActivity() {
		if (!activities.isEmpty()) {
			finishActivity(activities.lastElement());
		}
	}

	/** Forgets the activity and finishes it unless it is already finishing or destroyed. */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	public void AppExit(Context context) {
		// Each call removes the last element, so the loop ends once the stack is empty.
		while (!activities.isEmpty()) {
			finishActivity();
		}
	}
}
