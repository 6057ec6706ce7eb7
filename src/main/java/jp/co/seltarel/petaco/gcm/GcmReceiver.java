/*
 * Turns each push broadcast into a GcmMessage and passes it, in a fixed order, to the preferences,
 * the notification helper and the open board manager.
 */
package jp.co.seltarel.petaco.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.util.NotificationHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives the push service's broadcasts. A message is remembered for the next board refresh,
 * shown as a notification while the app is not in front (if push alerts are on and the message
 * has text) and handed to the open board, which refreshes and tells the screens.
 */
public final class GcmReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
		Bundle extras = intent.getExtras();
		// Other message types the push library reports, and broadcasts with no extras, are dropped
		// before anything is stored.
		if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) || extras == null) {
			return;
		}
		GcmMessage message = new GcmMessage(extras);

		AppPreferences2 preferences = AppPreferences2.getInstance();
		// Recorded first, so the preferences hold the message even when no notification is shown
		// and no board manager exists.
		preferences.onPushReceived(message);

		if (UserSettings.getInstance().isPushAlertEnabled() && !preferences.isAppInForeground()
				&& !StringUtils.isEmpty(message.getText())) {
			NotificationHelper.getInstance().showGcmNotification(context, message, extras);
		}

		// Without a board manager the message is only kept in the preferences and, if shown, in
		// the notification.
		if (AppGlobalApplication.hasBoardManager()) {
			AppGlobalApplication.getBoardManager().handleGcmMessage(message);
		}
	}
}
