package com.dorrevik.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityJobsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void getDrawableIdFindsTheLibraryIconByName() {
		assertEquals(ResIds.drawable.notifyIcon, ResourceUtil.getDrawableId(context, "notifyIcon"));
		assertEquals(0, ResourceUtil.getDrawableId(context, "noSuchIcon"));
	}
}
