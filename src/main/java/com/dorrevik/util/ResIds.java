package com.dorrevik.util;

import com.dorrevik.R;

/**
 * The library's resource ids, by the names that its helpers use.
 */
public final class ResIds {
	public static final class string {
		public static final int gameCenterOutdated = R.string.gameCenterOutdated;
		public static final int gameCenterMissing = R.string.gameCenterMissing;
		public static final int notifyTicker = R.string.notifyTicker;
		public static final int notifyTitle = R.string.notifyTitle;
		public static final int notifyContent = R.string.notifyContent;
	}

	public static final class drawable {
		public static final int notifyIcon = R.drawable.notifyIcon;
	}
}
