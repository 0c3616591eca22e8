/*
 * Runs AppActivity under Robolectric with a fake WeChat package installed, then checks what
 * start-up registers and schedules and what the sign-in and share calls send. The fake package is
 * installed before the activity starts. Each request is read back as the next activity the
 * application started.
 */
package com.soulgames.toylandsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.utils.LifeRegressionReceiver;
import com.utils.WeChat;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Stands in for the WeChat app, a sign-in service outside this project: a package com.tencent.mm
 * with the signature that the SDK checks. Each request arrives as an activity started in it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity activity;

	@Before
	public void installWeChatAndStart() throws Exception {
		// The signature comes from the SDK's own private constant by reflection, so the fake
		// package carries the value the SDK compares against.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		// The package is in place before setupActivity runs onCreate, which calls WeChat.regToWx.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		activity = Robolectric.setupActivity(AppActivity.class);
	}

	/**
	 * Removes and returns the oldest started activity not yet read, so requests come back in the
	 * order they were sent.
	 */
	private static Intent nextRequest() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startRegistersWithWeChatAndSchedulesLifeCheck() {
		assertSame(activity, AppActivity.getContext());
		assertNotNull(WeChat.api);
		// Only the repeat interval and the receiver targeted by the PendingIntent are checked, not
		// the first trigger time.
		ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		assertEquals(LifeRegressionReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void loginSendsAuthRequest() {
		WeChat.sendAuthRequest();

		Intent request = nextRequest();
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		// The scope travels as an intent extra under the SDK's key.
		assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
	}

	@Test
	public void shareSendsEachLink() {
		// Each link is read back before the next one is sent, so each call has to produce its own
		// request.
		for (String url : new String[] { "https://example.com/a", "https://example.com/b" }) {
			WeChat.WXShareURL(url);

			assertEquals(url, nextRequest().getStringExtra("_wxwebpageobject_webpageUrl"));
		}
	}
}
