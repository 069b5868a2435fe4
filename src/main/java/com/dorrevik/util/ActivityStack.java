/*
 * Keeps each pushed Activity in a list keyed by its class name, so callers can finish all of them
 * at once or only those of one class. It also holds one current Activity on the side, which only
 * setCurrentActivity sets and which pop clears when it names the popped instance. An instance
 * stays listed until pop removes it or a finish method clears its list. All state is static and
 * shared.
 */
package com.dorrevik.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ActivityStack {
	/**
	 * The key is the fully qualified name from getClass().getName(). Each list keeps push order
	 * and holds the same instance twice if it is pushed twice.
	 */
	public static final Map<String, List<Activity>> activityStacks = new HashMap<String, List<Activity>>();
	private static Activity currentActivity = null;

	public static void push(Activity activity) {
		String className = activity.getClass().getName();
		List<Activity> stack = activityStacks.get(className);
		if (stack == null) {
			stack = new ArrayList<Activity>();
			activityStacks.put(className, stack);
		}
		stack.add(activity);
	}

	public static void pop(Activity activity) {
		String className = activity.getClass().getName();
		List<Activity> stack = activityStacks.get(className);
		if (stack != null) {
			// List.remove drops only the first matching entry, so an instance pushed twice needs
			// two pops; an emptied list stays in the map.
			stack.remove(activity);
		}
		if (activity == currentActivity) {
			currentActivity = null;
		}
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	private static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Finishes every instance in every list, then empties each list and the map. currentActivity
	 * is left unchanged.
	 */
	public static final void finishAll() {
		Iterator<String> iterator = activityStacks.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			List<Activity> stack = activityStacks.get(key);
			if (stack != null && !stack.isEmpty()) {
				Iterator<Activity> ait = stack.iterator();
				while (ait.hasNext()) {
					Activity activity = ait.next();
					if (activity != null) {
						activity.finish();
					}
				}
				stack.clear();
			}
		}
		activityStacks.clear();
	}

	private static void finishByName(String className) {
		List<Activity> stack = activityStacks.get(className);
		if (stack != null && !stack.isEmpty()) {
			Iterator<Activity> ait = stack.iterator();
			while (ait.hasNext()) {
				Activity activity = ait.next();
				if (activity != null) {
					activity.finish();
				}
			}
			// The emptied list stays mapped under className, and a later push for that class
			// reuses it.
			stack.clear();
		}
	}

	private static boolean hasActivities(String className) {
		List<Activity> stack = activityStacks.get(className);
		if (stack != null && !stack.isEmpty()) {
			return true;
		}
		return false;
	}
}
