package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class Util {
	/** The one preferences file that the library's settings live in. */
	private static final String PREFERENCES_NAME = "dorrevik";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the string stored under key, or "" when none is.
	 */
	public static String getFromSharedPreferences(String key, Context context) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Stores a value for getFromSharedPreferences, e.g. the host's dj_key_game_center_url,
	 * dj_KEY_GAME_CENTER_MD5 and dj_KEY_GAME_CENTER_FILESIZE.
	 */
	public static void saveToSharedPreferences(String key, String value, Context context) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
