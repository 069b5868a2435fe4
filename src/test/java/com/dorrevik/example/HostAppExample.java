package com.dorrevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.ActivityStack;
import com.dorrevik.util.GameCenterHelper;
import com.dorrevik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a host activity's lines, run under Robolectric by
 * mvn -B test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
	@Test
	public void run() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's part: the game center is installed at a version that opens dlapp:// URLs.
		PackageInfo gameCenter = new PackageInfo();
		gameCenter.packageName = "com.diguayouxi";
		gameCenter.versionCode = 820;
		shadowOf(host.getPackageManager()).installPackage(gameCenter);

		// The host's lines, as in README.md.
		Util.saveToSharedPreferences("dj_key_game_center_url", "https://downloads.example.com/gamecenter.apk", host);
		Util.saveToSharedPreferences("dj_KEY_GAME_CENTER_MD5", "ebe1b50d40d51263404e9861d31573f0", host);
		Util.saveToSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", "20971520", host);
		ActivityStack.push(host);
		GameCenterHelper.openGameCenterPage(host, "https://example.com/gift/7", "dlapp://com.diguayouxi/giftdetail?giftId=7");
		GameCenterHelper.showFragment(host, "https://example.com/help", "Help");
		ActivityStack.finishAll();

		// What the library did (Robolectric hands back the newest start first).
		Intent pageIntent = shadowOf(host).getNextStartedActivity();
		Intent gameCenterIntent = shadowOf(host).getNextStartedActivity();
		System.out.println("started: " + gameCenterIntent.getAction() + " " + gameCenterIntent.getDataString());
		SdkActivity page = Robolectric.buildActivity(SdkActivity.class, pageIntent).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("opened: " + pageIntent.getComponent().getClassName() + " titled \"" + page.getTitle()
			+ "\" showing " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("host finishing: " + host.isFinishing());
	}
}
