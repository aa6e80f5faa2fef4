/*
 * Checks that AlarmSetter turns an id, hour, minute and second into an RTC_WAKEUP alarm at the
 * next matching time, either repeating daily or firing once. It also checks that the fired alarm
 * posts a notification under that id which opens MyActivity, and that clearing the id removes the
 * alarm. Each test fixes the clock at noon on day 10, starts the game, and reads the schedule back
 * through Robolectric's ShadowAlarmManager instead of waiting for time to pass.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.common.Game;
import com.common.activity.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

// AlarmSetter is instrumented so that its clock is the test's: 2026-06-10 12:00:00 here
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvezo.AlarmSetter")
public class AlarmSetterTest {
    private MyActivity game;
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        // The clock is set before the game starts, so every time AlarmSetter reads is measured
        // from noon on day 10.
        SystemClock.setCurrentTimeMillis(at(10, 12, 0, 0));
        game = Game.start().get();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds an epoch time in the default time zone for a day of the test month. clear() zeroes
     * the milliseconds, which set() would otherwise leave over from the current time and so break
     * the equality checks.
     */
    private static long at(int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.JUNE, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    @Test
    public void dailyStartsAtNextOccurrence() {
        // 09:30:15 has already passed at noon, so the daily alarm is expected on day 11 at that
        // time, repeating every INTERVAL_DAY.
        AlarmSetter.ShowNotification(7, 9, 30, 15, "title", "content", true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at(11, 9, 30, 15), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // 18:00 is still to come, so this alarm falls on day 10 itself. getNextScheduledAlarm
        // already took the first alarm off the list, so this reads the second one.
        AlarmSetter.ShowNotification(8, 18, 0, 0, "title", "content", true);
        assertEquals(at(10, 18, 0, 0), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void onceOnlyWhenStillToComeToday() {
        // A one-shot time that has already passed today is expected to schedule nothing, rather
        // than roll over to tomorrow.
        AlarmSetter.ShowNotification(7, 9, 30, 0, "title", "content", false);
        assertNull(alarms.getNextScheduledAlarm());
        AlarmSetter.ShowNotification(7, 18, 0, 0, "title", "content", false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at(10, 18, 0, 0), alarm.triggerAtTime);
        // An interval of 0 is how a non-repeating alarm shows up in the shadow.
        assertEquals(0, alarm.interval);
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensGame() throws Exception {
        AlarmSetter.ShowNotification(7, 18, 0, 0, "title", "content", true);
        // Fires the alarm's PendingIntent by hand instead of waiting for 18:00. The notification
        // is then looked up by the same id 7 that was passed to ShowNotification.
        alarms.getNextScheduledAlarm().operation.send();
        Game.idle();

        Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("title", shadowOf(notification).getContentTitle().toString());
        assertEquals("content", shadowOf(notification).getContentText().toString());
        // The content intent must target MyActivity, so that tapping the notification opens the
        // game.
        assertEquals(MyActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clearRemovesTheAlarm() {
        AlarmSetter.ShowNotification(7, 18, 0, 0, "title", "content", true);
        AlarmSetter.ClearNotification(7);
        // Peek, not get, so the check itself removes nothing; null means no alarm is left for id
        // 7.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
