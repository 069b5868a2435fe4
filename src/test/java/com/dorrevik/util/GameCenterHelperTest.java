package com.dorrevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.download.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameCenterHelperTest {
	private static final byte[] APK = "game center apk".getBytes(StandardCharsets.UTF_8);
	private static final String APK_MD5 = "ebe1b50d40d51263404e9861d31573f0";
	private static final String GIFT_URL = "dlapp://com.diguayouxi/giftdetail?giftId=7";

	private Application context;
	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	/** /dl.apk answers only once this is open. */
	private volatile CountDownLatch held = new CountDownLatch(0);

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		GameCenterHelper.downloading = false;
		CallbackRegistry.installPromptCallback = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/dl.apk", exchange -> {
			requests.incrementAndGet();
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.createContext("/broken", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void store(String path, String md5, String size) {
		Util.saveToSharedPreferences("dj_key_game_center_url",
			"http://127.0.0.1:" + server.getAddress().getPort() + path, context);
		Util.saveToSharedPreferences("dj_KEY_GAME_CENTER_MD5", md5, context);
		Util.saveToSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", size, context);
	}

	private void installGameCenter(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = GameCenterHelper.GAME_CENTER_PACKAGE;
		info.versionCode = versionCode;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private void moveToBackground() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = context.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Collections.singletonList(process));
	}

	private File apkFile() {
		return new File(FileDownloader.getDownloadDir(context) + GameCenterHelper.APK_FILE_NAME);
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	/** Waits for the download thread, running what it posts to the main looper. */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private Intent awaitStarted() throws InterruptedException {
		await(() -> shadowOf(context).peekNextStartedActivity() != null);
		return nextStarted();
	}

	private void assertInstaller(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + apkFile().getPath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	private static ViewGroup content(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private void assertPageShown(Intent intent, String page, String title) {
		SdkActivity activity = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
		WebView webView = (WebView) content(activity).getChildAt(0);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		assertEquals(title, activity.getTitle().toString());
	}

	@Test
	public void installedGameCenterOpensDlappUrls() {
		installGameCenter(820);
		assertTrue(GameCenterHelper.handleDlappUrl(context, GIFT_URL));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(GIFT_URL, view.getDataString());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertTrue(GameCenterHelper.openGameCenterHome(context));
		assertEquals("dlapp://com.diguayouxi/", nextStarted().getDataString());
		assertTrue(GameCenterHelper.openWebPage(context, "a?b=1&c=2"));
		assertEquals("dlapp://com.diguayouxi/webpage?url=a%3Fb%3D1%26c%3D2", nextStarted().getDataString());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(GameCenterHelper.handleDlappUrl(activity, GIFT_URL));
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		assertFalse(GameCenterHelper.handleDlappUrl(context, "https://example.com/"));
		assertNull(nextStarted());
	}

	@Test
	public void pagesOpenInGameCenterOrInSdkActivity() {
		installGameCenter(820);
		GameCenterHelper.openGameCenterPage(context, "https://example.com/gift", GIFT_URL);
		assertEquals(GIFT_URL, nextStarted().getDataString());

		shadowOf(context.getPackageManager()).deletePackage(GameCenterHelper.GAME_CENTER_PACKAGE);
		GameCenterHelper.openUrlOrFragment(context, "https://example.com/gift", "礼包", GIFT_URL);
		assertPageShown(nextStarted(), "https://example.com/gift", "礼包");
		GameCenterHelper.showFragment(context, "https://example.com/help", "帮助");
		assertPageShown(nextStarted(), "https://example.com/help", "帮助");
	}

	@Test
	public void missingGameCenterIsDownloadedVerifiedAndInstalled() throws Exception {
		held = new CountDownLatch(1);
		store("/dl.apk", APK_MD5, "0");
		GameCenterHelper.handleDlappUrl(context, GIFT_URL);
		assertEquals(context.getString(R.string.gameCenterMissing), ShadowToast.getTextOfLatestToast());
		await(() -> requests.get() == 1);
		// Called again while the APK is still downloading: no second download of the same file.
		assertFalse(GameCenterHelper.handleDlappUrl(context, GIFT_URL));
		Thread.sleep(200);
		held.countDown();
		assertInstaller(awaitStarted());
		assertEquals(1, requests.get());
	}

	@Test
	public void outdatedGameCenterIsDownloadedAndInstalled() throws Exception {
		installGameCenter(819);
		store("/dl.apk", APK_MD5.toUpperCase(), "0");
		GameCenterHelper.handleDlappUrl(context, GIFT_URL);
		assertEquals(context.getString(R.string.gameCenterOutdated), ShadowToast.getTextOfLatestToast());
		assertInstaller(awaitStarted());
	}

	@Test
	public void failedOrUnverifiedDownloadStartsNoInstaller() throws Exception {
		GameCenterHelper.handleDlappUrl(context, GIFT_URL);
		assertFalse(GameCenterHelper.downloading);
		assertEquals(0, requests.get());

		store("/broken", APK_MD5, "0");
		GameCenterHelper.handleDlappUrl(context, GIFT_URL);
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

		store("/dl.apk", "0123456789abcdef0123456789abcdef", "0");
		GameCenterHelper.handleDlappUrl(context, GIFT_URL);
		await(() -> "下载文件校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}

	@Test
	public void verifiedApkInDownloadFolderIsInstalledAtOnce() throws IOException {
		store("/dl.apk", APK_MD5, "0");
		FileOutputStream out = new FileOutputStream(apkFile());
		out.write(APK);
		out.close();
		assertTrue(GameCenterHelper.handleDlappUrl(context, GIFT_URL));
		assertInstaller(nextStarted());
		assertEquals(0, requests.get());
	}

	private ViewGroup openPrompt(String url, String size) {
		store("/dl.apk", APK_MD5, size);
		moveToBackground();
		GameCenterHelper.handleDlappUrl(context, url);
		Intent prompt = nextStarted();
		assertEquals(18, prompt.getIntExtra("KEY_POSITION", 0));
		return (ViewGroup) content(Robolectric.buildActivity(SdkActivity.class, prompt).setup().get()).getChildAt(0);
	}

	@Test
	public void promptInstallDownloadsAndInstalls() throws Exception {
		ViewGroup prompt = openPrompt(GIFT_URL, String.valueOf(3 * 1024 * 1024));
		assertEquals("该礼包仅限在示例APP中领取，是否安装？", ((TextView) prompt.getChildAt(0)).getText().toString());
		assertEquals("取消", ((Button) prompt.getChildAt(1)).getText().toString());
		Button install = (Button) prompt.getChildAt(2);
		assertEquals("安装(3MB)", install.getText().toString());
		assertEquals(0, requests.get());

		install.performClick();
		assertTrue(((Activity) install.getContext()).isFinishing());
		assertEquals("正在下载，稍后将启动安装", ShadowToast.getTextOfLatestToast());
		assertInstaller(awaitStarted());
	}

	@Test
	public void promptCancelDownloadsNothing() {
		ViewGroup prompt = openPrompt("dlapp://com.diguayouxi/", "1000");
		assertEquals("当前操作需在示例APP中完成，是否安装？", ((TextView) prompt.getChildAt(0)).getText().toString());
		assertEquals("安装", ((Button) prompt.getChildAt(2)).getText().toString());
		Button cancel = (Button) prompt.getChildAt(1);
		cancel.performClick();
		assertTrue(((Activity) cancel.getContext()).isFinishing());
		assertFalse(GameCenterHelper.downloading);
		assertEquals(0, requests.get());
	}

	@Test
	public void openGameCenterDownloadsOnlyInForeground() throws Exception {
		store("/dl.apk", APK_MD5, "0");
		GameCenterHelper.openGameCenter(context);
		await(() -> !GameCenterHelper.downloading && apkFile().exists());
		assertEquals(1, requests.get());
		assertNull(nextStarted());

		assertTrue(apkFile().delete());
		moveToBackground();
		GameCenterHelper.openGameCenter(context);
		assertFalse(GameCenterHelper.downloading);
		assertEquals(1, requests.get());
		assertNull(nextStarted());
	}
}
