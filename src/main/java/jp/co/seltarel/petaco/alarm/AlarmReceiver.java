/*
 * Receives alarm and system broadcasts and hands each one, with its context, to the shared
 * AlarmScheduler to handle.
 */
package jp.co.seltarel.petaco.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.seltarel.petaco.log.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("onReceive");

		AlarmScheduler.getInstance().handleIntent(context, intent);
	}
}
