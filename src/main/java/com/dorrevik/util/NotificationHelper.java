/*
 * Posts and cancels one notification under the fixed id NOTIFICATION_ID; tapping it opens
 * SdkActivity with KEY_POSITION 6. Both methods use the same id, so posting again replaces the
 * shown notification and cancel removes it.
 */
package com.dorrevik.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorrevik.activity.SdkActivity;

public final class NotificationHelper {
	/** Notification ID used by this helper */
	public static final int NOTIFICATION_ID = 100;

	/**
	 * Shows a notification that opens SdkActivity at position 6 when tapped.
	 *
	 * @param context the application context
	 */
	private static void showDownloadNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// setAutoCancel(true) removes the notification once it is tapped, and setOngoing(false)
		// lets the user swipe it away.
		builder.setTicker(context.getString(ResIds.string.notifyTicker))
			.setWhen(System.currentTimeMillis())
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setSmallIcon(ResIds.drawable.notifyIcon)
			.setAutoCancel(true)
			.setContentTitle(context.getString(ResIds.string.notifyTitle))
			.setContentText(context.getString(ResIds.string.notifyContent));

		Intent intent = new Intent(context, SdkActivity.class);
		intent.putExtra("KEY_POSITION", 6);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and
		// replaces its extras with these on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Cancels the notification shown with {@link #NOTIFICATION_ID}.
	 */
	public static void cancelDownloadNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancel uses the same id as showDownloadNotification, which is what ties the two calls
		// together.
		manager.cancel(NOTIFICATION_ID);
	}
}
