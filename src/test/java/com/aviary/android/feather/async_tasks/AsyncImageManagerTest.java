/*
 * Checks that AsyncImageManager.alertIndex maps an event time and an alert time, both in epoch
 * seconds, to the expected index. Thirty minutes before gives 2 and three days before gives 5. An
 * alert of 0, or one minute before, gives 0. For an all-day event, 9:00 seven days earlier gives
 * 3.
 */
package com.aviary.android.feather.async_tasks;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageManagerTest {

	/** The alert index is read back from the times ScheduleStickerEditActivity stores. */
	@Test
	public void alertIndexIsReadBackFromEventAndAlertTimes() {
		int eventAt = 1700000000;
		assertEquals(2, AsyncImageManager.alertIndex(eventAt, eventAt - 30 * 60, false));
		assertEquals(5, AsyncImageManager.alertIndex(eventAt, eventAt - 3 * 86400, false));
		assertEquals(0, AsyncImageManager.alertIndex(eventAt, 0, false));
		assertEquals(0, AsyncImageManager.alertIndex(eventAt, eventAt - 60, false));
		Calendar alert = Calendar.getInstance();
		// Multiplying by 1000L keeps the product a long; as an int it would overflow.
		alert.setTimeInMillis(eventAt * 1000L);
		alert.set(Calendar.HOUR_OF_DAY, 9);
		alert.add(Calendar.DAY_OF_YEAR, -7);
		assertEquals(3, AsyncImageManager.alertIndex(eventAt, (int) (alert.getTimeInMillis() / 1000), true));
	}
}
