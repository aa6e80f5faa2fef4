/*
 * Schedules and cancels local notifications through AlarmManager. ShowNotification packs the id,
 * title and content into a NOTIFY_ACTION broadcast intent. startTimeNotify then adds the
 * activity's class name and registers the intent as a PendingIntent keyed by the notification id,
 * either repeating daily or firing once today. ClearNotification rebuilds a PendingIntent with the
 * same action and id to cancel it. Each static call wraps UnityPlayer.currentActivity in a fresh
 * AlarmSetter.
 */
package com.ixvezo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmSetter {
	final public static String LogTagFranky = "AlarmNotify";
	private static final String NOTIFY_ACTION = "com.rw.fs.ntaction";
	
	public static final int OneDayMilSec = 24*60*60*1000; // One Day

	public static final int HANDLER_START_NOTIFY = 5;	
	

	Activity parrent;
	String unityActivityClassName;
	/**
	 * The activity must be non-null, because its class name is read at once and it supplies the
	 * context for AlarmManager and PendingIntent.
	 */
	public AlarmSetter(Activity par) {
		Log.d(LogTagFranky, "new AlarmSetter:par is null?" + (par==null));
		parrent = par ;

		unityActivityClassName = parrent.getClass().getName(); // get Unity activity class name
		Log.d(LogTagFranky, "unityActivityClassName="+unityActivityClassName);
	}
	public static void ShowNotification(int notificationId,int HH,int MM,int SS,
			String pTitle,String pContent,boolean pIsDailyLoop) {
		// 通知游戏Activity调用本地通知
		Log.d(LogTagFranky,"ShowNotification:"+pContent);
		AlarmSetter alarm = new AlarmSetter(UnityPlayer.currentActivity);

		// 请通知  用 Intent
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(EventNotification.Notification_msgid, notificationId);
		intent.putExtra(EventNotification.Notification_title, pTitle);
		intent.putExtra(EventNotification.Notification_content, pContent);

		alarm.startTimeNotify(intent, notificationId,HH,MM,SS, pIsDailyLoop);
	}
	public static void ClearNotification(int notificationId){
		// 取消本地通知
		AlarmSetter alarm = new AlarmSetter(UnityPlayer.currentActivity);

		alarm.cancelTimeNotify(notificationId);
	}
    private void cancelTimeNotify(int notificationId) {
    	Log.d(LogTagFranky,"cancelTimeNotify:"+notificationId);
        AlarmManager am = (AlarmManager)parrent.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so the same action plus the same request code
        // finds the alarm that startTimeNotify registered for this id.
        PendingIntent sender = PendingIntent.getBroadcast(parrent, notificationId, new Intent(NOTIFY_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }
	/**
	 * 启动定时通知
	 * @param intent
	 */
	void startTimeNotify(Intent intent,int notifiId,int HH,int MM,int SS, boolean pIsDailyLoop) {
		Log.d(LogTagFranky, "startTimeNotify, notifiId="+notifiId);
		intent.putExtra(EventNotification.Notification_appActivityClassName, unityActivityClassName); //主程序Activity类名
		
		Calendar cal = Calendar.getInstance();
		AlarmManager am = (AlarmManager)parrent.getSystemService(Context.ALARM_SERVICE);
		// With the notification id as request code and FLAG_UPDATE_CURRENT, scheduling the same id
		// again updates the earlier PendingIntent's extras, and the alarm set below replaces the
		// earlier alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(
				parrent, notifiId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		long curTime = System.currentTimeMillis();
		cal.setTimeInMillis(curTime);

		if(pIsDailyLoop) {
			// 今天的时间点已过，从明天开始
			if (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) > HH * 60 + MM + 1) {
				// Raising DAY_OF_YEAR past the last day of the year rolls into the next year,
				// because Calendar is lenient by default.
				cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
			}

			cal.set(Calendar.HOUR_OF_DAY, HH);
			cal.set(Calendar.MINUTE, MM);
			cal.set(Calendar.SECOND, SS);
			cal.set(Calendar.MILLISECOND, 0);

			// 第一个参数(type):可以有4个可选值(都定义在AlarmManager中)
			// 第二个参数(triggerAtMillis):表示闹钟第一次执行的时间 毫秒数
			// 第三个参数(intervalMillis):表示闹钟执行的间隔, 这里是每天一次的毫秒数
			// 第四个参数(operation):表示闹钟执行时的具体动作, 是一个PendingIntent
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),AlarmSetter.OneDayMilSec, alarmIntent);
		}else{
			// A one-off notification is scheduled only if the target minute has not yet passed
			// today; for a later time of day no alarm is set.
			if (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) <= HH * 60 + MM){
				cal.set(Calendar.HOUR_OF_DAY, HH);
				cal.set(Calendar.MINUTE, MM);
				cal.set(Calendar.SECOND, SS);
				cal.set(Calendar.MILLISECOND, 0);

				// 第一个参数(type):可以有4个可选值(都定义在AlarmManager中)
				// 第二个参数(triggerAtMillis):表示闹钟执行的时间 毫秒数
				// 第三个参数(operation):表示闹钟执行时的具体动作, 是一个PendingIntent
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
			}
		}
	}
}
