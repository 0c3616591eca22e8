/*
 * Posts a "Life is Full" notification when a broadcast arrives, if the game's saved preferences
 * show the player is away and their lives are full. onReceive opens the Cocos2dxPrefsFile
 * preferences and hands them to checkLifeFull. checkLifeFull rejects quiet hours, an active game,
 * a back-off window and an infinite-life period, then judges fullness from stored hearts plus
 * regeneration time. Each positive check records the push time and increments the push counter,
 * which doubles the wait before the next push.
 */
package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.soulgames.toylandsaga.AppActivity;
import com.soulgames.toylandsaga.R;

import java.util.Calendar;

public class LifeRegressionReceiver extends BroadcastReceiver	{
	/**
	 * A fixed id means each new notification replaces the previous one rather than stacking.
	 */
	public static int NOTIFICATION_ID = 1;
	public static int MAX_LIFE = 6;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SharedPreferences userInfo = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		if (checkLifeFull(userInfo))
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				Intent intent3 = new Intent(context, AppActivity.class);
				// Tapping the notification opens AppActivity.
				PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3, 0);
				Notification notify3 = new Notification.Builder(context)
			    	.setSmallIcon(R.mipmap.ic_launcher)
			    	.setTicker("Fruit Juicy Mania: Life is Full")
			    	.setContentTitle("Life is Full")
			    	.setContentText("come back to play")
			    	.setContentIntent(pendingIntent3)
			    	.build();
				// Auto-cancel removes the notification once it is tapped.
				notify3.flags |= Notification.FLAG_AUTO_CANCEL;
			    notify3.defaults |= Notification.DEFAULT_SOUND; 
			    manager.notify(NOTIFICATION_ID, notify3);
				
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Intent intent2 = new Intent(context, AppActivity.class);
				PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, 0);
				Notification notify2 = new Notification.Builder(context)
				    .setSmallIcon(R.mipmap.ic_launcher)
				    .setTicker("Fruit Juicy Mania: Life is Full")
				    .setContentTitle("Life is Full")
				    .setContentText("come back to play")
				    .setContentIntent(pendingIntent2)
				    .getNotification();
				notify2.flags |= Notification.FLAG_AUTO_CANCEL;
			    notify2.defaults |= Notification.DEFAULT_SOUND; 
			    manager.notify(NOTIFICATION_ID, notify2);
			}
		}

	}
		
	public boolean checkLifeFull(SharedPreferences userInfo){
		Calendar calendar = Calendar.getInstance();
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        // Only local hours 6 to 21 allow a push, so nothing is shown overnight.
        if(hh < 6 || hh >= 22){
        	return false;
        }
		// A missing flag counts as playing, so no push happens until the game has written false.
		boolean isPlaying = userInfo.getBoolean("ISPLAINGGAME", true);
		if(isPlaying){
			return false;
		}else{
			// Converted to seconds to match the stored timestamps.
			long currTime1 = System.currentTimeMillis() / 1000;
			// 获取最后一次减生命时间，当前血量
			int last_addtime = 0;
			int lifeNum = 0;
			long lastPushTime = 0;
			int pushMuch = 0;
			try { 
				last_addtime = userInfo.getInt("LAST_LIFE_ADD_TIME", 0);
				lifeNum = userInfo.getInt("KUserHeart", 0);
				// The push time is stored as a string; a non-numeric value throws and is caught
				// below, giving no push.
				lastPushTime = Long.valueOf(userInfo.getString("LASTPUSHTIME", "0"));
				pushMuch = userInfo.getInt("PUSHMUCHTIMES", 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			int pushInterval = 0;
			// //推送倒计时休眠算法
			if(pushMuch != 0)
			{
				// The wait doubles per earlier push: for example, pushMuch 3 gives 2^2 = 4 hours,
				// or 14400 seconds.
				int hours = (int) Math.pow(2, pushMuch-1);
				System.out.println("checkLifeFull push push "+hours);
				pushInterval = hours*60*60;
				System.out.println("checkLifeFull push pushJG "+pushInterval);
			}
			
			// With no earlier pushes the interval is 0, so this only blocks after a push.
			if(currTime1 - lastPushTime < pushInterval)
			{
				return false;
			}
			int lastBuyFullLifeTime = userInfo.getInt("LastBuyFullLifeTime", 0);
			int totalInfiniteLife = userInfo.getInt("TotalInfiniteLife", 0);
			// Both stored values are in seconds, so the player has infinite lives until
			// TotalInfiniteLife seconds after the purchase.
			if(currTime1 - lastBuyFullLifeTime < totalInfiniteLife) // 玩家处于无限血量状态
			{
				return false;
			}

			Editor editor = userInfo.edit();
			if (lifeNum >= MAX_LIFE){
				pushMuch = pushMuch + 1;
				editor.putString("LASTPUSHTIME", Long.toString(currTime1));
				editor.putInt("PUSHMUCHTIMES", pushMuch);
				// commit writes synchronously, so the back-off state is saved before the
				// notification is posted.
				editor.commit();
				return true;
			} else {
				/*****************************************************************
				 * 当前服务器时间 - 最后一次减生命时间 / 单条生命回复时长 + 当前血量 >= 最大条生命
				 *******************************************************************
				 */
				if (((currTime1 - last_addtime) / (30 * 60) + lifeNum) >= MAX_LIFE)
				{
					// Reached when elapsed half-hours plus hearts reach MAX_LIFE: 4 hearts and
					// 3700 s since LAST_LIFE_ADD_TIME give 3700/1800 = 2 (integer division), and 4
					// + 2 = 6.
					pushMuch = pushMuch + 1;
					editor.putString("LASTPUSHTIME", Long.toString(currTime1));
					editor.putInt("PUSHMUCHTIMES", pushMuch);
					editor.commit();
					return true;
				}
			}
		}
		return false;
	}

	public String deCode( String Str){
		return Str;
	}
	
}
