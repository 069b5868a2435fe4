package com.dorrevik.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppState {
	/**
	 * Whether this app's process is the foreground one, as the ActivityManager reports it.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
