package com.ixvezo;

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
	}
}
