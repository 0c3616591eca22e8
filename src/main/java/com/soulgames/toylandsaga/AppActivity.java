package com.soulgames.toylandsaga;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.utils.LifeRegressionReceiver;
import com.utils.WeChat;

/** The launcher; the game engine, a host outside this project, would draw into it. */
public class AppActivity extends Activity {
	private static Activity activity;

	public static Context getContext(){
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		WeChat.regToWx();
		// One life comes back per 30 minutes.
		PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(this, LifeRegressionReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HALF_HOUR, check);
	}
}
