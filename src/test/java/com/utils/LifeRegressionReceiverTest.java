/*
 * Tests LifeRegressionReceiver against the game's saved preferences and a chosen local hour:
 * whether checkLifeFull allows the full-lives notice, and whether it counts that notice in
 * PUSHMUCHTIMES. Each test starts at local noon with the player away and six lives, then changes
 * one key at a time. The default time zone is shifted to set the hour, and it is put back after
 * each test.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.soulgames.toylandsaga.AppActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeRegressionReceiverTest {
	private final TimeZone savedZone = TimeZone.getDefault();
	private final LifeRegressionReceiver receiver = new LifeRegressionReceiver();
	/**
	 * Seconds since the epoch, the unit of the time keys written below.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		setLocalHour(12);
		// The keys are written to this file, and this is the file handed to checkLifeFull.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// The player away, the lives full.
		prefs.edit().putBoolean("ISPLAINGGAME", false).putInt("KUserHeart", 6).commit();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** Picks a whole-hour zone in which it is now the given local hour. */
	private static void setLocalHour(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Example: for hour 12 at 20:00 UTC, floorMod(12 - 20 + 12, 24) - 12 = 4 - 12 = -8, so the
		// zone is GMT-8, where it is 12:00. The offset always falls in -12 to +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utcHour + 12, 24) - 12)));
	}

	@Test
	public void startAlarmPostsLifeIsFull() throws Exception {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);

		// Sending the alarm's PendingIntent delivers the broadcast, and idling the main looper
		// lets the receiver run before the notice is looked up.
		shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notice = shadowOf(activity.getSystemService(android.app.NotificationManager.class))
				.getNotification(LifeRegressionReceiver.NOTIFICATION_ID);
		assertEquals("Life is Full", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(AppActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// One notice raises the count from zero to one.
		assertEquals(1, prefs.getInt("PUSHMUCHTIMES", 0));
	}

	@Test
	public void noNoticeWhilePlayingOutsideHoursInInfiniteLifeOrWithBadPushTime() {
		prefs.edit().putBoolean("ISPLAINGGAME", true).commit();
		assertFalse(receiver.checkLifeFull(prefs));
		// With no ISPLAINGGAME key at all, the result is also false.
		prefs.edit().remove("ISPLAINGGAME").commit();
		assertFalse(receiver.checkLifeFull(prefs));

		prefs.edit().putBoolean("ISPLAINGGAME", false).commit();
		// At 2 a.m. local time no notice goes out.
		setLocalHour(2);
		assertFalse(receiver.checkLifeFull(prefs));

		setLocalHour(12);
		// An infinite-life purchase made a minute ago that lasts 3600 seconds is still running, so
		// no notice goes out.
		prefs.edit().putInt("LastBuyFullLifeTime", now - 60).putInt("TotalInfiniteLife", 3600).commit();
		assertFalse(receiver.checkLifeFull(prefs));

		// A LASTPUSHTIME that doesn't parse as a number also blocks the notice, and the count
		// stays at zero.
		prefs.edit().remove("LastBuyFullLifeTime").putString("LASTPUSHTIME", "never").commit();
		assertFalse(receiver.checkLifeFull(prefs));
		assertEquals(0, prefs.getInt("PUSHMUCHTIMES", 0));
	}

	@Test
	public void waitDoublesWithEachNotice() {
		// Three notices: the next waits 2^2 hours.
		prefs.edit().putInt("PUSHMUCHTIMES", 3).putString("LASTPUSHTIME", "" + (now - 4 * 3600 + 60)).commit();
		// One minute short of four hours since the last push is too soon.
		assertFalse(receiver.checkLifeFull(prefs));

		// One minute past four hours the check passes, and the count rises to 4.
		prefs.edit().putString("LASTPUSHTIME", "" + (now - 4 * 3600 - 60)).commit();
		assertTrue(receiver.checkLifeFull(prefs));
		assertEquals(4, prefs.getInt("PUSHMUCHTIMES", 0));
	}

	@Test
	public void livesComeBackOnePerHalfHour() {
		// Three missing lives need 3 × 1800 = 5400 seconds since LAST_LIFE_ADD_TIME, so one minute
		// short is not yet full.
		prefs.edit().putInt("KUserHeart", 3).putInt("LAST_LIFE_ADD_TIME", now - 3 * 1800 + 60).commit();
		assertFalse(receiver.checkLifeFull(prefs));

		// At exactly 5400 seconds the lives count as full.
		prefs.edit().putInt("LAST_LIFE_ADD_TIME", now - 3 * 1800).commit();
		assertTrue(receiver.checkLifeFull(prefs));
	}
}
