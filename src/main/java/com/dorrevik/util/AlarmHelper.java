package com.dorrevik.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class AlarmHelper {
	/**
	 * Schedules a repeating service using AlarmManager.ELAPSED_REALTIME.
	 *
	 * @param context the application context
	 * @param intervalSeconds the repeating interval in seconds
	 * @param serviceClass the service class to schedule
	 * @param action the intent action for the service
	 */
	private static void scheduleRepeatingService(Context context, int intervalSeconds, Class<?> serviceClass, String action) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		// The alarm is identified by service class, action and request code 0. Extras are not part
		// of the match, so cancelService must build an intent with the same class and action.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// First execution immediately, then repeat every intervalSeconds
		long intervalMillis = intervalSeconds * 1000;
		// Starting at the current elapsed time makes the first run fire right away.
		long startTime = SystemClock.elapsedRealtime();

		// ELAPSED_REALTIME does not wake the device; alarms missed during sleep are delivered on
		// wake. Example: intervalSeconds 60 gives 60000 ms between runs.
		alarmManager.setRepeating(
			AlarmManager.ELAPSED_REALTIME,
			startTime,
			intervalMillis,
			pendingIntent
		);
	}

	/**
	 * Cancels a previously scheduled repeating service.
	 *
	 * @param context the application context
	 * @param serviceClass the service class to cancel
	 * @param action the intent action for the service
	 */
	public static void cancelService(Context context, Class<?> serviceClass, String action) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		// Must match the scheduling intent exactly (class, action, request code 0), or nothing is
		// cancelled.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
}
