package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.activity.SdkActivity;

public final class PageOpener {
	/**
	 * Opens the page's address in SdkActivity, with title as the screen's title.
	 */
	public static void open(Context context, String page, String title) {
		Intent intent = new Intent(context, SdkActivity.class);
		intent.putExtra(SdkActivity.KEY_PAGE, page);
		intent.putExtra(SdkActivity.KEY_TITLE, title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
