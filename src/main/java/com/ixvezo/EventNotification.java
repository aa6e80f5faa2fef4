/*
 * Receives the broadcast that AlarmSetter schedules and turns its extras into a system
 * notification; tapping it opens the activity named in the intent. onReceive only delegates to
 * createNotificationByCode.
 */
package com.ixvezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EventNotification extends BroadcastReceiver {
	public static final String Notification_msgid = "msgid";
	public static final String Notification_title = "title";
	public static final String Notification_content = "content";
	public static final String Notification_appActivityClassName = "appActivity";

	public EventNotification( )	{

	}

	@Override
	public void onReceive(Context context, Intent intent)  {
		Log.d(AlarmSetter.LogTagFranky,"onReceive");
		createNotificationByCode(context, intent);
	}

	public void createNotificationByCode(Context context, Intent intent) {
		// A missing id defaults to 0. The id is used both as the PendingIntent request code and as
		// the notification id, so a later alarm with the same id replaces the notification already
		// shown.
		int msgid = intent.getIntExtra(Notification_msgid, 0);
		// tapping the notification opens the game's activity
		Intent open = new Intent().setClassName(context, intent.getStringExtra(Notification_appActivityClassName));
		PendingIntent contentIntent = PendingIntent.getActivity(context, msgid, open, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra(Notification_title))
				.setContentText(intent.getStringExtra(Notification_content))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(msgid, notification);
	}
}
