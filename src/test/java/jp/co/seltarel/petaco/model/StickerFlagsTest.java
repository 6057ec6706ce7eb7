/*
 * Checks Sticker's type bits against ContentFlag and ContentType: a new sticker is a plain memo,
 * CAPTURE's flag set also holds the IMAGE and SCHEDULE bits, and removeTypeFlag clears only the
 * bit it is given.
 */
package jp.co.seltarel.petaco.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.constants.ContentType;

@RunWith(RobolectricTestRunner.class)
public class StickerFlagsTest {

	@Test
	public void newStickerIsPlainMemoWithNoFlag() {
		Sticker sticker = new Sticker();
		// A new sticker's type must map to MEMO while having neither the IMAGE nor the SCHEDULE
		// bit.
		assertEquals(ContentType.MEMO, ContentType.fromFlags(sticker.getType()));
		assertFalse(sticker.hasTypeFlag(ContentFlag.IMAGE));
		assertFalse(sticker.hasTypeFlag(ContentFlag.SCHEDULE));
	}

	@Test
	public void captureHasItsBitsAndLosesOnlyTheRemovedOne() {
		Sticker sticker = new Sticker();
		sticker.setType(ContentType.CAPTURE.getFlags());
		assertTrue(sticker.hasTypeFlag(ContentFlag.IMAGE));
		assertTrue(sticker.hasTypeFlag(ContentFlag.SCHEDULE));
		assertTrue(sticker.hasTypeFlag(ContentFlag.CAPTURE));
		assertFalse(sticker.hasTypeFlag(ContentFlag.CALENDAR));

		// Removing CAPTURE leaves the IMAGE and SCHEDULE bits that CAPTURE's value also holds.
		sticker.removeTypeFlag(ContentFlag.CAPTURE);
		assertFalse(sticker.hasTypeFlag(ContentFlag.CAPTURE));
		assertTrue(sticker.hasTypeFlag(ContentFlag.IMAGE));
		assertTrue(sticker.hasTypeFlag(ContentFlag.SCHEDULE));
	}

	@Test
	public void unhidingAScheduleKeepsItASchedule() {
		Sticker sticker = new Sticker();
		sticker.setType(ContentType.SCHEDULE.getFlags() | ContentFlag.INVISIBLE.getFlag());
		assertTrue(sticker.hasTypeFlag(ContentFlag.INVISIBLE));
		assertEquals(ContentType.SCHEDULE, ContentType.fromFlags(sticker.getType()));

		sticker.removeTypeFlag(ContentFlag.INVISIBLE);
		assertFalse(sticker.hasTypeFlag(ContentFlag.INVISIBLE));
		// After INVISIBLE is removed the value equals SCHEDULE's flags exactly, so no other bit
		// was touched.
		assertEquals(ContentType.SCHEDULE.getFlags(), sticker.getType());
	}
}
