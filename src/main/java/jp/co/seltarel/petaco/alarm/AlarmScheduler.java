/*
 * Schedules and handles the app's local reminder alarms through AlarmManager: a one-off first
 * wakeup alarm five days out, then a weekly repeating wakeup alarm, plus a separate promotion
 * alarm one day out. scheduleAlarm builds the broadcast PendingIntent, gets the trigger time from
 * computeTriggerTime and records wakeup alarms in preferences, which lets handleIntent rebuild
 * them after boot or clock changes. When AlarmReceiver delivers a fired alarm, handleIntent shows
 * a notification and chains the next wakeup alarm. The singleton registers itself as a disposable,
 * and onComplete clears it.
 */
package jp.co.seltarel.petaco.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.util.NotificationHelper;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public final class AlarmScheduler implements OnCompleteListener
{
	private static volatile AlarmScheduler instance;

	public static AlarmScheduler getInstance()
	{
		if (instance == null) {
			// initialize instance
			instance = new AlarmScheduler();
			// Registering as a disposable lets the application call onComplete later, which drops
			// this instance so the next call here builds and registers a new one.
			AppGlobalApplication.getInstance().addDisposable(instance);
		}
		return instance;
	}

	public final void handleIntent(Context context, Intent intent)
	{
		String action = intent.getAction();

		// OS起動時・TZ変更時・時間変更時などでリスケ
		if (action == Intent.ACTION_BOOT_COMPLETED ||
				action == Intent.ACTION_DATE_CHANGED ||
				action == Intent.ACTION_TIMEZONE_CHANGED ||
				action == Intent.ACTION_TIME_CHANGED ||
				action == Intent.ACTION_PACKAGE_REPLACED) {
			// Rebuilds the wakeup alarm from the type saved by saveNextAlarm, defaulting to
			// WAKEUP_FIRST; passing true makes computeTriggerTime reuse the saved trigger time
			// rather than adding a fresh interval.
			scheduleAlarm(context,
					AlarmType.fromCode(AppPreferences.getInstance().getInt("wakeup_alarm_type", AlarmType.WAKEUP_FIRST.getCode())), true);
			AppPreferences2.getInstance().setLastSessionTime(0);
			return;
		}

		// アラームから呼ばれた
		AlarmType type = AlarmType.fromCode(intent.getIntExtra("type", AlarmType.UNKNOWN.getCode()));

		// 通知設定がOFFなら何もしない
		if (!UserSettings.getInstance().isPushAlertEnabled()) {
			// Returning here also skips scheduling the next alarm, so a fired WAKEUP_FIRST alarm
			// does not set up the repeating one while push alerts are off.
			return;
		}

		switch (type) {
			case WAKEUP_FIRST:
			case WAKEUP_REPEAT:
				// The notification is skipped while the app is in the foreground, but the next
				// alarm below is still scheduled.
				if (!AppPreferences2.getInstance().isAppInForeground()) {
					// 通知を出す
					String[] messages = context.getResources().getStringArray(R.array.simple_wakeup_notification_message);
					if (messages.length > 0) {
						Random r = new Random(System.currentTimeMillis());
						// Picks one message at random; its index goes into the extras so the
						// notification carries which message was shown.
						int message_id = r.nextInt(messages.length);
						String message = messages[message_id];

						// bundle
						intent.putExtra("message_id", message_id);

						NotificationHelper.getInstance().showSimpleNotification(context, message, intent.getExtras());
					}
				}

				// 次回以降のアラームをセットする
				switch (type) {
					case WAKEUP_FIRST:
						// 2回目以降の繰り返しアラーム
						scheduleAlarm(context, AlarmType.WAKEUP_REPEAT, false);
						break;
					case WAKEUP_REPEAT:
						// The repeating alarm keeps firing by itself, so only the recorded next
						// time and type are updated, seven days ahead with the hour set to 12.
						saveNextAlarm(computeTriggerTime(type, false), AlarmType.WAKEUP_REPEAT);
						break;
				}
				break;

			// Promotion alarms only notify: the foreground check does not apply and nothing is
			// rescheduled.
			case PROMOTION_VIDEO:
				String mes = context.getResources().getString(R.string.comv_push_msg);
				NotificationHelper.getInstance().showSimpleNotification(context, mes, intent.getExtras());
				break;
		}
	}

	private void scheduleAlarm(Context context, AlarmType type, boolean fromReceiver)
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("type", type.getCode());
		PendingIntent alarmIntent;
		switch (type) {
			case PROMOTION_VIDEO:
				intent.putExtra("from_pvalarm", true);
				// Request code 2 keeps the promotion alarm apart from the wakeup alarms on code 1;
				// FLAG_CANCEL_CURRENT cancels any pending intent already on that code, so each
				// call replaces the previous alarm of its group, as WAKEUP_REPEAT replaces
				// WAKEUP_FIRST.
				alarmIntent = PendingIntent.getBroadcast(context, 2, intent , PendingIntent.FLAG_CANCEL_CURRENT);
				break;
			default:
				intent.putExtra("from_alarm", true);
				alarmIntent = PendingIntent.getBroadcast(context, 1, intent , PendingIntent.FLAG_CANCEL_CURRENT);
				break;
		}

		long triggerAt = computeTriggerTime(type, fromReceiver);

		// The time is saved before the alarm is set; saveNextAlarm ignores promotion alarms.
		saveNextAlarm(triggerAt, type);

		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		switch (type) {
			case WAKEUP_FIRST:
			case PROMOTION_VIDEO:
				// 一度きりのアラーム
				manager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
				break;
			case WAKEUP_REPEAT:
				// 繰り返しアラーム（7日ごと）
				manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, 604800000L, alarmIntent);
				break;
		}
	}

	private long computeTriggerTime(AlarmType type, boolean fromReceiver)
	{
		// アラーム種別ごとの間隔（既定は7日）
		long intervalTime = 604800000L;
		switch (type) {
			case WAKEUP_FIRST:
				// 5日
				intervalTime = 432000000L;
				break;
			case PROMOTION_VIDEO:
				intervalTime = AlarmManager.INTERVAL_DAY;
				break;
		}

		// Example: scheduling WAKEUP_FIRST on Monday at 09:30 gives Saturday 09:30, which the hour
		// step below turns into Saturday 12:30, since minutes and seconds are left as they are.
		long triggerAt = System.currentTimeMillis() + intervalTime;

		if (fromReceiver) {
			// When rescheduling after boot or a clock change, the saved wakeup time is kept unless
			// it has passed or was never saved (read as 0), in which case the current time is
			// used.
			triggerAt = getNextAlarmTime() < System.currentTimeMillis() ? System.currentTimeMillis() : getNextAlarmTime();
		}

		// Every named type gets its hour forced to 12 on the same day, while UNKNOWN keeps the raw
		// time; if that time is already past noon, the result moves earlier that day, not to the
		// next day.
		if (type == AlarmType.WAKEUP_FIRST || type == AlarmType.WAKEUP_REPEAT || type == AlarmType.PROMOTION_VIDEO) {
			// 12時に(仮)
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(triggerAt);
			cal.set(Calendar.HOUR_OF_DAY, 12);
			triggerAt = cal.getTimeInMillis();
		}

		return triggerAt;
	}

	public final void scheduleWakeup(Context context)
	{
		scheduleAlarm(context, AlarmType.WAKEUP_FIRST, false);
	}

	public final void schedulePromotion(Context context)
	{
		scheduleAlarm(context, AlarmType.PROMOTION_VIDEO, false);
	}

	public final void cancelPromotion(Context context)
	{
		AlarmType type = AlarmType.PROMOTION_VIDEO;
		Intent intent = new Intent(context, AlarmReceiver.class);
		int requestCode;
		switch (type) {
			case PROMOTION_VIDEO:
				requestCode = 2;
				break;
			case WAKEUP_FIRST:
			case WAKEUP_REPEAT:
				requestCode = 1;
				break;
			default:
				return;
		}
		// PendingIntent matching ignores extras, so this bare intent with request code 2 finds the
		// promotion alarm made by scheduleAlarm, and AlarmManager.cancel removes it.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent , PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(alarmIntent);
	}

	private static void saveNextAlarm(long time, AlarmType type)
	{
		// Only wakeup alarms use this slot, so a promotion leaves the saved wakeup time and type intact.
		if (type == AlarmType.PROMOTION_VIDEO) {
			return;
		}
		AppPreferences.getInstance().putLong("wakeup_alarm_at", time);
		AppPreferences.getInstance().putInt("wakeup_alarm_type", type.getCode());
	}

	private static long getNextAlarmTime()
	{
		// Returns 0 when no wakeup alarm has been saved yet.
		return AppPreferences.getInstance().getLong("wakeup_alarm_at", 0);
	}

	@Override
	public final void onComplete()
	{
		instance = null;
	}
}
