package com.dorrevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorrevik.Dorrevik;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityJobsTest {
	/** The host's R class, named to ResourceUtil through Dorrevik.getInstance().rFilePath. */
	public static final class HostR {
		public static final class styleable {
			public static final int[] Badge = {0x7f010001, 0x7f010002};
			public static final int Badge_count = 1;
		}
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ActivityStack.activityStacks.clear();
		MediaPlayerHelper.player = null;
		MediaPlayerHelper.currentPath = null;
		ResourceUtil.resourceCache.clear();
	}

	@After
	public void tearDown() {
		Dorrevik.getInstance().rFilePath = "";
	}

	@Test
	public void activityStackFinishesEveryActivityStillHeld() throws Exception {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Activity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ActivityStack.push(first);
		ActivityStack.push(second);
		ActivityStack.push(list);
		ActivityStack.setCurrentActivity(second);
		ActivityStack.pop(second);
		assertEquals(1, ActivityStack.activityStacks.get(Activity.class.getName()).size());
		Field current = ActivityStack.class.getDeclaredField("currentActivity");
		current.setAccessible(true);
		assertNull(current.get(null));

		ActivityStack.finishAll();
		assertTrue(first.isFinishing());
		assertTrue(list.isFinishing());
		assertFalse(second.isFinishing());
		assertTrue(ActivityStack.activityStacks.isEmpty());
	}

	@Test
	public void cancelServiceCancelsOnlyTheAlarmOfThatAction() throws Exception {
		Method schedule = AlarmHelper.class.getDeclaredMethod(
			"scheduleRepeatingService", Context.class, int.class, Class.class, String.class);
		schedule.setAccessible(true);
		schedule.invoke(null, context, 60, Service.class, "sync");
		schedule.invoke(null, context, 60, Service.class, "report");

		AlarmHelper.cancelService(context, Service.class, "sync");
		List<ShadowAlarmManager.ScheduledAlarm> alarms =
			shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals("report", shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
		assertEquals(60000, alarms.get(0).interval);
	}

	@Test
	public void cancelDownloadNotificationRemovesIt() throws Exception {
		Method show = NotificationHelper.class.getDeclaredMethod("showDownloadNotification", Context.class);
		show.setAccessible(true);
		show.invoke(null, context);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));

		NotificationHelper.cancelDownloadNotification(context);
		assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));
	}

	@Test
	public void playFilePlaysUntilTheEndOrStop() {
		String path = "/sdcard/Music/song.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final boolean[] finished = {false};
		MediaPlayerHelper.playFile(path, () -> finished[0] = true);
		assertTrue(MediaPlayerHelper.player.isPlaying());
		assertTrue(MediaPlayerHelper.isPlayingPath(path));
		assertFalse(MediaPlayerHelper.isPlayingPath("/sdcard/Music/other.mp3"));
		assertFalse(MediaPlayerHelper.isPlayingPath(null));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(finished[0]);
		MediaPlayer played = MediaPlayerHelper.player;
		MediaPlayerHelper.stop();
		assertFalse(MediaPlayerHelper.isPlayingPath(path));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
	}

	@Test
	public void playFileThatCannotBeOpenedLeavesNothingPlaying() {
		String path = "/sdcard/Music/broken.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
		MediaPlayerHelper.playFile(path, null);
		assertNull(MediaPlayerHelper.player);
		assertFalse(MediaPlayerHelper.isPlayingPath(path));
	}

	@Test
	public void getDrawableIdFindsTheLibraryIconByName() {
		assertEquals(ResIds.drawable.notifyIcon, ResourceUtil.getDrawableId(context, "notifyIcon"));
		assertEquals(0, ResourceUtil.getDrawableId(context, "noSuchIcon"));
	}

	@Test
	public void styleableFieldsComeFromTheHostRClass() {
		Dorrevik.getInstance().rFilePath = HostR.class.getName();
		assertEquals(1, ResourceUtil.getIntegerValue(context, "Badge_count"));
		assertArrayEquals(HostR.styleable.Badge, ResourceUtil.getIntArray(context, "Badge"));
		assertNull(ResourceUtil.getIntArray(context, "Missing"));
	}

	@Test
	public void buildIndexMapOrdersKeysByTheirInts() {
		HashMap<String, Integer> map = ResourceUtil.buildIndexMap(
			new int[] {30, 10, 30, 20}, new String[] {"a", "b", "c", "d"});
		assertEquals(Integer.valueOf(0), map.get("b"));
		assertEquals(Integer.valueOf(1), map.get("d"));
		assertEquals(Integer.valueOf(2), map.get("a"));
		assertEquals(Integer.valueOf(3), map.get("c"));
	}
}
