/*
 * Checks the wakeup alarm chain through Robolectric's shadows. Scheduling arms a first alarm at
 * noon more than four days ahead. Firing it posts a notification under id 3 with one of the wakeup
 * messages and arms a repeat every seven days. With push alerts off, the fired alarm posts nothing
 * and arms nothing more.
 */
package jp.co.seltarel.petaco.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class AlarmSchedulerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Cancels the alarm before sending its PendingIntent, so afterwards the shadow shows only what
	 * the receiver armed; idling the main looper lets the receiver run.
	 */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarms.cancel(alarm.operation);
		alarm.operation.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wakeupAlarmFiresTheReceiverWhichNotifiesAndArmsTheWeeklyRepeat() throws Exception {
		// Read before scheduling, so the four-day bound is measured from a time no later than the
		// scheduler's own clock.
		long now = System.currentTimeMillis();
		AlarmScheduler.getInstance().scheduleWakeup(app);

		ShadowAlarmManager.ScheduledAlarm first = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(first.getTriggerAtMs());
		// The hour is read in the default zone, which Calendar.getInstance uses.
		assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(first.getTriggerAtMs() > now + 4 * AlarmManager.INTERVAL_DAY);

		fire(first);

		Notification notification = Shadows.shadowOf(notifications).getNotification(3);
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.simple_wakeup_notification_message)).contains(text));
		ShadowAlarmManager.ScheduledAlarm repeat = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		// INTERVAL_DAY is 86400000 ms, so the expected interval is 604800000 ms.
		assertEquals(7 * AlarmManager.INTERVAL_DAY, repeat.getIntervalMs());
	}

	@Test
	public void wakeupWithPushAlertsOffShowsNothingAndEndsTheChain() throws Exception {
		// Turned off before scheduling; the scheduling call still arms an alarm, which the fire
		// call below relies on being present.
		UserSettings.getInstance().setPushAlertEnabled(false);
		AlarmScheduler.getInstance().scheduleWakeup(app);

		fire(Shadows.shadowOf(alarms).getNextScheduledAlarm());

		assertEquals(0, Shadows.shadowOf(notifications).size());
		assertNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());
	}
}
