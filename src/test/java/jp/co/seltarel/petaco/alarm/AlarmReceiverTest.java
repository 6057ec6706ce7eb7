/*
 * Exercises AlarmScheduler and its receiver through Robolectric's alarm and notification shadows.
 * An alarm is fired by cancelling it, sending its PendingIntent and idling the main looper so the
 * receiver runs. One test clears every alarm as a reboot would and checks that the boot broadcast
 * re-arms the wakeup for the same time, which then posts one of the wakeup messages. The other
 * signs up against the loopback server and follows the promotion notification's tap through Splash
 * and the board to the promotion videos.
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
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.PromotionVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The wake-up alarm survives a reboot through the receiver's boot broadcast; the promotion alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	@Test
	public void bootBroadcastRearmsTheWakeupWhichThenNotifies() throws Exception {
		AlarmScheduler.getInstance().scheduleWakeup(app);
		// Its trigger time is kept to compare with the alarm armed after the reboot.
		ShadowAlarmManager.ScheduledAlarm armed = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		// a promotion armed after it does not take its place
		AlarmScheduler.getInstance().schedulePromotion(app);
		// a reboot clears every alarm
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(Shadows.shadowOf(alarms).getScheduledAlarms())) {
			alarms.cancel(alarm.operation);
		}
		assertNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());

		// the system's broadcast, as it arrives through binder (an Intent interns its action)
		Parcel parcel = Parcel.obtain();
		// Written to a Parcel and read back, so the broadcast intent is the unparcelled form the
		// receiver gets from the system.
		new Intent(Intent.ACTION_BOOT_COMPLETED).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		app.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm rearmed = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		// Equal trigger times show that the boot broadcast re-armed the wakeup, not the promotion
		// scheduled after it.
		assertEquals(armed.getTriggerAtMs(), rearmed.getTriggerAtMs());
		// Cancelled before sending, as a fired one-shot alarm would be, so it no longer counts as
		// scheduled.
		alarms.cancel(rearmed.operation);
		rearmed.operation.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wakeup notification is looked up under id 3; the promotion test reads its
		// notification under the same id.
		Notification notification = Shadows.shadowOf(notifications).getNotification(3);
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// Any entry of the string array is accepted.
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.simple_wakeup_notification_message)).contains(text));
	}

	@Test
	public void promotionAlarmNotifiesAndItsTapOpensThePromotionVideos() throws Exception {
		// Stopped in finally through stopServer, which first lets queued work and callbacks
		// finish.
		TestApp.startServer();
		try {
			TestApp.signUpWithBoard("Home");
			AlarmScheduler.getInstance().schedulePromotion(app);
			ShadowAlarmManager.ScheduledAlarm armed = Shadows.shadowOf(alarms).getNextScheduledAlarm();
			alarms.cancel(armed.operation);
			armed.operation.send();
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = Shadows.shadowOf(notifications).getNotification(3);
			assertEquals(app.getString(R.string.comv_push_msg), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The saved intent is the one behind the notification's tap. Splash is built with it,
			// and the activity Splash starts is built next with the intent Splash sent.
			Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
			Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
			final BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
			// await keeps idling the main looper, for up to 30 seconds, until the board has
			// started PromotionVideoActivity.
			TestApp.await("the promotion videos", () -> {
				Intent started = Shadows.shadowOf(board).getNextStartedActivity();
				return started != null && started.getComponent().getClassName().equals(PromotionVideoActivity.class.getName());
			});
		} finally {
			TestApp.stopServer();
		}
	}
}
