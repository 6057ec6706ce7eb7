/*
 * Checks that FontType.forLanguageTag yields only the asked language's fonts, FONT_JA_00 to
 * FONT_JA_02 in that order for "ja", and nothing for "en" or a null tag.
 */
package jp.co.seltarel.petaco.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontTypeTest {

	@Test
	public void forLanguageTagListsOnlyThatLanguagesFontsInIdOrder() {
		List<FontType> ja = new ArrayList<FontType>();
		// The result is only iterated, so it is copied into a list to compare it whole.
		for (FontType type : FontType.forLanguageTag("ja")) {
			ja.add(type);
		}
		assertEquals(Arrays.asList(FontType.FONT_JA_00, FontType.FONT_JA_01, FontType.FONT_JA_02), ja);
		assertFalse(FontType.forLanguageTag("en").iterator().hasNext());
		assertFalse(FontType.forLanguageTag(null).iterator().hasNext());
	}
}
