/*
 * Checks date helpers in the Asia/Tokyo zone, which each test sets as the JVM default beforehand
 * and restores afterwards so other tests keep their zone. It covers month bounds in epoch seconds,
 * the rollover from month 12, epoch seconds beyond the int millisecond range, and date patterns
 * taken from string resources.
 */
package com.aviary.android.feather.headless.moa;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.seltarel.petaco.R;

@RunWith(RobolectricTestRunner.class)
public class HelperDatesTest {

	private TimeZone saved;

	@Before
	public void tokyo() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void monthStartAndEndCoverTheWholeLocalMonth() {
		// 2024-02-01 00:00 JST = 2024-01-31 15:00 UTC; February 2024 has 29 days.
		Calendar feb = a_2.calendarAt(1708000000000L);
		assertEquals(1706713200, ImageEditorLauncher.getMonthStart(feb));
		// 1706713200 + 29 * 86400 - 1 = 1709218799, the last second of February 29 in Tokyo.
		assertEquals(1706713200 + 29 * 86400 - 1, ImageEditorLauncher.getMonthEnd(feb));
		assertEquals(ImageEditorLauncher.getMonthStart(feb), ImageEditorLauncher.startSeconds(feb));
		// Month 12 of a year is January of the next one (CalendarActivity asks for month + 1).
		Calendar next = a_2.firstOfMonth(2023, 12);
		assertEquals(2024, next.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, next.get(Calendar.MONTH));
		assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void epochSecondsPastIntMillisKeepTheirDate() {
		// 1,700,000,000 s is 2023-11-15 07:13:20 JST; as int millis it would overflow.
		Calendar c = a_2.calendarAtSeconds(1700000000);
		assertEquals(2023, c.get(Calendar.YEAR));
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
		// 1700000000 * 1000 exceeds Integer.MAX_VALUE (2147483647), so the expected millis only
		// hold if the conversion widens to long first.
		assertEquals(1700000000000L, ImageEditorLauncher.toCalendar(1700000000).getTimeInMillis());
	}

	@Test
	public void resourcePatternFormatsLocalTime() {
		assertEquals("2023/11/15 07:13", a_2.formatSeconds(R.string.aviary_edit_date, 1700000000));
		assertEquals("2023/11/15", a_2.formatDate(R.string.crop_board_created_at_format, 1700000000000L));
	}
}
