/*
 * Fonts are listed per language with forLanguageTag and restored from a stored id with fromId;
 * each carries its Typeface and a size offset, 0 for every font here.
 */
package jp.co.seltarel.petaco.constants;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Fonts of memo stickers. Each belongs to one language, except the emoji font, which is never
 * offered in a list. The text size is added to the editor's base size.
 */
public enum FontType {

	FONT_JA_00(0, "ja", Typeface.DEFAULT, 0.0F),
	FONT_JA_01(1, "ja", Typeface.SERIF, 0.0F),
	FONT_JA_02(2, "ja", Typeface.MONOSPACE, 0.0F),
	/**
	 * Its null language keeps it out of every forLanguageTag result, even for a null tag;
	 * fromId(99999) still returns it.
	 */
	FONT_EMOJI(99999, null, Typeface.DEFAULT, 0.0F);

	private final int id;
	private final String language;
	private final Typeface typeface;
	private final float textSize;

	private FontType(int id, String language, Typeface typeface, float textSize) {
		this.id = id;
		this.language = language;
		this.typeface = typeface;
		this.textSize = textSize;
	}

	public final int getId() {
		return this.id;
	}

	public final Typeface getTypeface() {
		return this.typeface;
	}

	public final float getTextSize() {
		return this.textSize;
	}

	/**
	 * The fonts of a language (e.g. "ja"), in id order; none for a language without fonts.
	 */
	public static Iterable<FontType> forLanguageTag(String lang) {
		// Order is declaration order; it equals id order only while ids ascend as they do here.
		List<FontType> result = new ArrayList<FontType>();
		for (FontType type : values()) {
			// The match is exact and case-sensitive: "ja" gives the three JA fonts, while "ja-JP"
			// or "JA" give none.
			if (type.language != null && type.language.equals(lang)) {
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * Unknown ids give FONT_JA_00.
	 */
	public static FontType fromId(int id) {
		for (FontType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return FONT_JA_00;
	}
}
