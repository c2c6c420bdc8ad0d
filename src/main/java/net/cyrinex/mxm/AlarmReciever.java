package net.cyrinex.mxm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class AlarmReciever extends BroadcastReceiver 
{
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("DMX", "onReceive");
		// Default 1. The id is both the notification id and the request code of the next alarm, so
		// each id keeps one pending alarm.
		int intentID = intent.getIntExtra("id", 1);
		String ticker = intent.getStringExtra("ticker");
		String text = intent.getStringExtra("text");
		String title = intent.getStringExtra("title");
		// A notification is posted only when ticker, text and title are all present. Rescheduling
		// below happens either way.
		if (ticker != null && text != null && title != null)
		{
			Intent intent2Main = new Intent(context, MXM.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2Main, 0);
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification.Builder(context).
					setContentIntent(contentIntent).
					setSmallIcon(R.drawable.ic_launcher).
					setTicker(ticker).
					setContentText(text).
					setContentTitle(title).
					setWhen(System.currentTimeMillis()).
					setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).
					setLights(Color.BLUE, 0, 1).	
					setAutoCancel(true).
					build();
			nm.notify(intentID, notification);
		}
		
		// The copy keeps id, texts and arrTime, so the next firing carries everything.
		Intent intent2NextNotification = new Intent(intent);
		int[] arrTime = intent.getIntArrayExtra("arrTime");
		int nextIdx = intent.getIntExtra("nextIdx", -1);
		// arrTime holds ascending minutes of the day. nextIdx is the slot that just fired.
		if (arrTime != null && nextIdx >= 0 && nextIdx < arrTime.length)
		{
			int interval = 0;
			++nextIdx;
			if (nextIdx >= arrTime.length)
			{
				// wrap around to the first time of the next day (times are in minutes)
				nextIdx = 0;
			}
			// Counted from the clock's time of day, not from the time that just fired, so a late
			// delivery or a clock change does not shift the next ones; 1 to 1440 minutes on.
			Calendar now = Calendar.getInstance();
			interval = (arrTime[nextIdx] - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 1439) % 1440 + 1;
			intent2NextNotification.putExtra("nextIdx", nextIdx);
			// FLAG_UPDATE_CURRENT replaces the extras of any pending alarm with the same id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intentID, intent2NextNotification, PendingIntent.FLAG_UPDATE_CURRENT);			
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Minutes are converted to milliseconds, relative to boot time, less the part of the
			// current minute that has passed.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 60 * 1000
					- now.get(Calendar.SECOND) * 1000 - now.get(Calendar.MILLISECOND), pendingIntent);
			Log.d("DMX", String.format("next notification: %d, %d", interval, nextIdx));
		}
	}
}
