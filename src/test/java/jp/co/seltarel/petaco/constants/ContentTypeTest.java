/*
 * Checks that ContentType.fromFlags turns each type's own flag set back into that type, with or
 * without the INVISIBLE bit added, and turns any other bit pattern into UNKNOWN.
 */
package jp.co.seltarel.petaco.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentTypeTest {

	@Test
	public void fromFlagsGivesBackEachKindAlsoWhenHidden() {
		for (ContentType type : ContentType.values()) {
			if (type == ContentType.UNKNOWN) {
				continue;
			}
			assertEquals(type, ContentType.fromFlags(type.getFlags()));
			assertEquals(type, ContentType.fromFlags(type.getFlags() | ContentFlag.INVISIBLE.getFlag()));
		}
	}

	@Test
	public void fromFlagsGivesUnknownForOtherCombinations() {
		assertEquals(ContentType.UNKNOWN, ContentType.fromFlags(ContentFlag.CAPTURE.getFlag()));
		assertEquals(ContentType.UNKNOWN, ContentType.fromFlags(ContentFlag.IMAGE.getFlag() | ContentFlag.STAMP.getFlag()));
		assertEquals(ContentType.UNKNOWN, ContentType.fromFlags(1 << 10));
		// -1 has every bit set, so even a value holding every known flag must match no type.
		assertEquals(ContentType.UNKNOWN, ContentType.fromFlags(-1));
	}
}
